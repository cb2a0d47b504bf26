/*
 * Camera sub-menu view that inflates its buttons and turns each click into a call on the
 * shortcut-menu listener or the storage listener, then closes the shortcut sub-menu. The two help
 * buttons instead ask whether to watch a help video. On yes they open YoutubePlayerActivity with
 * that video's id, and the sub-menu stays open.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.util.PreventDoubleClickUtil;
import com.miratia.drawingboard.menu.main.activity.YoutubePlayerActivity;
import com.miratia.drawingboard.menu.main.listener.OnBackKeyHandleListener;

public class MenuViewCamera extends LinearLayout implements View.OnClickListener, OnBackKeyHandleListener {

    /**
     * Receives only the storage button, kept apart from the shortcut-menu listener that handles
     * the other actions.
     */
    public interface OnActionMenuViewCameraListener {
        void onSelectedStorage();
    }

    /**
     * Tells onSelectCameraMenu which image source was picked.
     */
    public enum CAMERA_MENU {
        ALBUM, CAMERA;
    }

    private OnActionMenuViewCameraListener mOnActionMenuViewCameraListener;

    // Shortcut menu
    private ShortCutMenuView.OnShortCutMenuActionListener mOnShortCutMenuActionListener;
    private ShortCutMenuView mShortCutMenuView;

    public MenuViewCamera(Context context, ShortCutMenuView shortCutMenuView, ShortCutMenuView.OnShortCutMenuActionListener onActionBarButtonListener, OnActionMenuViewCameraListener onActionMenuViewCameraListener) {
        super(context);

        mShortCutMenuView = shortCutMenuView;
        mOnShortCutMenuActionListener = onActionBarButtonListener;
        mOnActionMenuViewCameraListener = onActionMenuViewCameraListener;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_select_camera_menu, this);

        findViewById(R.id.view_select_camera_menu_btn_albumn).setOnClickListener(this);
        findViewById(R.id.view_select_camera_menu_btn_camera).setOnClickListener(this);
        findViewById(R.id.view_select_camera_menu_btn_storage).setOnClickListener(this);
        findViewById(R.id.view_select_camera_menu_btn_help).setOnClickListener(this);
        findViewById(R.id.view_select_camera_menu_btn_add_text).setOnClickListener(this);
        findViewById(R.id.view_select_camera_menu_btn_help_add_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!PreventDoubleClickUtil.getInstance().isAvailableClick(v)) {
            return;
        }

        // Every button, storage and help included, does nothing while no shortcut-menu listener is
        // set.
        if(mOnShortCutMenuActionListener == null) {
            return;
        }

        // Cleared only by the storage button when its listener is present, which keeps the
        // sub-menu open for it. After every other action the sub-menu is closed.
        boolean needToCloseSubMenu = true;

        int id = v.getId();
        if(id == R.id.view_select_camera_menu_btn_albumn) {
            mOnShortCutMenuActionListener.onSelectCameraMenu(CAMERA_MENU.ALBUM);
        } else if (id == R.id.view_select_camera_menu_btn_camera) {
            mOnShortCutMenuActionListener.onSelectCameraMenu(CAMERA_MENU.CAMERA);
        } else if (id == R.id.view_select_camera_menu_btn_storage) {
            if (mOnActionMenuViewCameraListener != null) {
                needToCloseSubMenu = false;
                mOnActionMenuViewCameraListener.onSelectedStorage();
            }
        } else if (id == R.id.view_select_camera_menu_btn_help) {
            int messageStringResId = R.string.do_you_want_to_watch_the_help_video;
            String youtubeId = "Moyaoy-IL-Y";

            showHelpDialog(messageStringResId, youtubeId);
            // Returns before the close step, so the sub-menu stays up behind the help popup.
            return;
        } else if (id == R.id.view_select_camera_menu_btn_add_text) {
            if (mShortCutMenuView != null) {
                // The sub-menu is closed before onSelectedAddText is called, and the shared close
                // step below runs again afterwards.
                mShortCutMenuView.closeSubMenuIfOpened();
            }

            mOnShortCutMenuActionListener.onSelectedAddText();
        } else if(id == R.id.view_select_camera_menu_btn_help_add_text) {
            int messageStringResId = R.string.do_you_want_to_watch_the_help_video2;
            String youtubeId = "giJYlplol74";

            showHelpDialog(messageStringResId, youtubeId);
            return;
        }

        if (needToCloseSubMenu) {
            if (mShortCutMenuView != null) {
                mShortCutMenuView.closeSubMenuIfOpened();
            }
        }
    }

    /**
     * No dismisses the popup with no action. Yes starts the player activity from this view's
     * context, passing youtubeId as the video argument.
     */
    private void showHelpDialog(int messageStringResId, final String youtubeId) {
        AlertPopup alertPopup = new AlertPopup(getContext());
        alertPopup.setMessage(messageStringResId);
        alertPopup.setNegativeButton(R.string.no, null);
        alertPopup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), YoutubePlayerActivity.class);
                intent.putExtra(YoutubePlayerActivity.BUNDLE_ARG_VIDEO_ID, youtubeId);

                getContext().startActivity(intent);
            }
        });

        alertPopup.show();
    }

    /**
     * Returns false on every call, whatever the menu state.
     */
    @Override
    public boolean onHandleBackKey() {
        return false;
    }
}
