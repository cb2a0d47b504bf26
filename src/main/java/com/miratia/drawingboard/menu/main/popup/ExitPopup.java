/*
 * Asks on exit whether to save or discard the current drawing and shows a banner ad in the popup
 * body. Discard tells the listener the exit was canceled and sets a preference flag, while save
 * passes the canvas and its work item to ManualSaveManager and tells the listener only after a
 * successful save. The ad is built in code, loaded, added to a container in the inflated layout,
 * and lives until release() is called.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.menu.main.control.ManualSaveManager;

public class ExitPopup extends AbstractPopup {


    /**
     * Ad view shown inside the popup; it is destroyed only through release().
     */
    private final AdView                                  mAdViewExit;

    public interface OnExitPopupListener {
        void onActionExitPopupCanceled();

        void onActionExitPopupSaved();
    }


    public ExitPopup(final Context context, final PaintCanvasView paintCanvasView,
                     final OnExitPopupListener listener) {
        super(context);

        builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener may be null, and the preference flag is written either way.
                if (listener != null) {
                    listener.onActionExitPopupCanceled();
                }

                // 임시 저장 데이터를 지우도록 설정한다.
                SharedPreferencesManager.getsInstance(context)
                        .setBooleanValue(
                                "PREF_KEY_DELETE_TEMP_DATA", true);
            }
        });
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener hears about the save only when the save callback reports success.
                ManualSaveManager.getInstance(context)
                        .saveFile(null,
                                paintCanvasView.getRealCanvas(),
                                paintCanvasView.getWorkItemData(),
                                true, false,
                                new SaveFilePopup.OnSaveFileListener() {
                                    @Override
                                    public void onSaveFile(boolean success, FileItem fileItem) {
                                        if (success && listener != null) {
                                            listener.onActionExitPopupSaved();
                                        }
                                    }
                                });
            }
        });

        LayoutInflater.from(context).inflate(R.layout.popup_save_and_exit, ExitPopup.this);

        FrameLayout flAdViewContainer = (FrameLayout) findViewById(R.id.popup_save_and_exit_fl_adview);

        // The ad is built in code rather than in the layout, then added to the container once its
        // load has been started.
        mAdViewExit = new AdView(context);
        mAdViewExit.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // Stops the ad's child views from taking focus.
        mAdViewExit.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdViewExit.setAdUnitId(context.getString(R.string.banner_ad_unit_id_exit));

        // Both Exception and Error are caught, so a failing ad load only prints a trace; the ad
        // view is still added and the popup still works.
        try {
            mAdViewExit.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        flAdViewContainer.addView(mAdViewExit);
    }

    /**
     * The owner calls this when the popup is done with, since nothing else in this class destroys
     * the ad.
     */
    public void release() {
        if (mAdViewExit != null) {
            mAdViewExit.destroy();
        }
    }
}
