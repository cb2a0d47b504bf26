/*
 * File sub-menu for the current drawing, covering new work, save, save as another work, save
 * picture to album, work list, share and help. Each action reads the work item and the bitmap
 * canvas from the shared PaintCanvasView. Manual saves go through ManualSaveManager, while album
 * saving and sharing run as asynchronous commands. For those two, canvas updates are switched off
 * and a loading dialog is shown until the result comes back, and then both are undone. Every
 * accepted click ends by closing the shortcut sub-menu right away, without waiting for any popup
 * it opened to be answered.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.popup.LoadingDialog;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.common.util.PreventDoubleClickUtil;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.command.request.CmdAsyncRunnable;
import com.miratia.drawingboard.library.data.command.request.CmdSaveToAlbum;
import com.miratia.drawingboard.library.data.command.response.ResSaveToAlbum;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.help.activity.HelpListActivity;
import com.miratia.drawingboard.menu.main.control.ManualSaveManager;
import com.miratia.drawingboard.menu.main.listener.OnBackKeyHandleListener;
import com.miratia.drawingboard.menu.main.popup.AdAlertPopup;
import com.miratia.drawingboard.menu.main.popup.ChooseCanvasSizePopup;
import com.miratia.drawingboard.menu.main.popup.GuidePopup;
import com.miratia.drawingboard.menu.main.popup.SaveFilePopup;

import java.io.File;
import java.util.Locale;

public class MenuViewFile extends LinearLayout implements View.OnClickListener, OnBackKeyHandleListener {
    private ShortCutMenuView mShortCutMenuView;

    private final PaintCanvasView mPaintCanvasView;

    /**
     * Ad view handed to the ad popups and to ManualSaveManager.
     */
    private AdView mAdView;

    private ShortCutMenuView.OnShortCutMenuActionListener mOnShortCutMenuActionListener;

    /**
     * Created on first use and then reused; see showLoadingDialog.
     */
    private LoadingDialog mLoadingDialog;

    public MenuViewFile(Context context, ShortCutMenuView shortCutMenuView, final PaintCanvasView paintCanvasView, AdView adView, ShortCutMenuView.OnShortCutMenuActionListener onActionMenuViewConfigListener) {
        super(context);

        mShortCutMenuView = shortCutMenuView;
        mPaintCanvasView = paintCanvasView;
        mAdView = adView;
        mOnShortCutMenuActionListener = onActionMenuViewConfigListener;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_file_menu, this);

        findViewById(R.id.view_addition_menu_btn_new_work).setOnClickListener(this);
        findViewById(R.id.view_addition_menu_btn_save_work).setOnClickListener(this);
        findViewById(R.id.view_addition_menu_btn_save_as_another_work).setOnClickListener(this);
        findViewById(R.id.view_addition_menu_btn_save_picture).setOnClickListener(this);

        findViewById(R.id.view_addition_menu_btn_file_list).setOnClickListener(this);
        findViewById(R.id.view_addition_menu_btn_share).setOnClickListener(this);

        findViewById(R.id.view_addition_menu_btn_help).setOnClickListener(this);
    }

    @Override
    public boolean onHandleBackKey() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // A click rejected here returns before the sub-menu is closed at the end.
        if (!PreventDoubleClickUtil.getInstance().isAvailableClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.view_addition_menu_btn_new_work) {
            // With unsaved edits the popup offers save or discard, and both go on to a new file.
            // Without edits only yes goes on, and no does nothing.
            final FileItem fileItem = mPaintCanvasView.getWorkItemData();
            final boolean isEditingFile = (fileItem != null && fileItem.isEditing());

            AdAlertPopup adAlertPopup = new AdAlertPopup(getContext(), mAdView);
            adAlertPopup.setMessage((isEditingFile ? R.string.do_you_save_editing_file : R.string.do_you_open_new_file));
            adAlertPopup.setNegativeButton((isEditingFile ? R.string.discard : R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isEditingFile) {
                        createNewFile();
                    }
                }
            });
            adAlertPopup.setPositiveButton((isEditingFile ? R.string.save : R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isEditingFile) {
                        // The new file is created only when the save reports success, so a failed
                        // save keeps the current work on the canvas.
                        ManualSaveManager.getInstance(getContext()).saveFile(mAdView, mPaintCanvasView.getRealCanvas(), fileItem, true, false, new SaveFilePopup.OnSaveFileListener() {
                            @Override
                            public void onSaveFile(boolean isSuccess, FileItem fileItem) {
                                if (isSuccess) {
                                    createNewFile();
                                }
                            }
                        });
                        return;
                    } else {
                        createNewFile();
                    }
                }
            });
            adAlertPopup.show();
        } else if (id == R.id.view_addition_menu_btn_save_work) {
            final FileItem fileItem = mPaintCanvasView.getWorkItemData();
            if (fileItem != null) {
                // Saves over the current work item with no callback; nothing happens when there is
                // no work item.
                ManualSaveManager.getInstance(getContext()).saveFile(mAdView, mPaintCanvasView.getRealCanvas(), fileItem, false, false, null);
            }
        } else if (id == R.id.view_addition_menu_btn_save_as_another_work) {
            final FileItem fileItem = mPaintCanvasView.getWorkItemData();
            if (fileItem != null) {
                // Unlike a plain save, the last flag is true. The callback switches the canvas to
                // the returned item whenever one is given, whether or not isSuccess is set, using
                // the view's current size.
                ManualSaveManager.getInstance(getContext()).saveFile(mAdView, mPaintCanvasView.getRealCanvas(), fileItem, false, true, new SaveFilePopup.OnSaveFileListener() {
                    @Override
                    public void onSaveFile(boolean isSuccess, FileItem fileItem) {
                        if (fileItem != null) {
                            mPaintCanvasView.setWorkItem(fileItem, mPaintCanvasView.getWidth(), mPaintCanvasView.getHeight());
                        }
                    }
                });
            }
        } else if (id == R.id.view_addition_menu_btn_save_picture) {
            AdAlertPopup adAlertPopup = new AdAlertPopup(getContext(), mAdView);
            adAlertPopup.setMessage(R.string.do_you_save_picture_to_albumn);
            adAlertPopup.setNegativeButton(R.string.no, null);
            adAlertPopup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A missing canvas or bitmap ends the action quietly, with no message.
                    BitmapCanvas canvas = mPaintCanvasView.getRealCanvas();
                    if (canvas == null) {
                        return;
                    }

                    Bitmap bitmap = canvas.getBitmap();
                    if (bitmap == null) {
                        return;
                    }

                    final FileItem fileItem = mPaintCanvasView.getWorkItemData();

                    CmdSaveToAlbum cmd = new CmdSaveToAlbum(getContext());
                    cmd.setFileItem(fileItem);
                    cmd.setBitmap(bitmap);
                    // Canvas updates stay off while the bitmap is written. The response turns them
                    // back on and hides the loading dialog, which is shown right after the command
                    // starts.
                    mPaintCanvasView.availableUpdateCanvas(false);
                    cmd.execute(new IRequestListener() {
                        @Override
                        public boolean onResponse(AbstractCommand cmd) {
                            hideLoadingDialog();
                            mPaintCanvasView.availableUpdateCanvas(true);

                            int resultCode = cmd.getResultCode();
                            // Result 0 is success, and the toast fills the saved file's path into
                            // the success string.
                            if (resultCode == 0) {
                                ResSaveToAlbum responseData = (ResSaveToAlbum) cmd.getResponseData();

                                ToastManager.getInstance(getContext()).show(String.format(Locale.getDefault(), getResources().getString(R.string.success_to_save_image), responseData.getFilePath()));

                                // For a transparent background a guide is shown unless the
                                // preference key, which is also passed to GuidePopup, is already
                                // true.
                                if (fileItem.getBgColor() == Color.TRANSPARENT) {
                                    boolean isShownTransparentBgGuide = SharedPreferencesManager.getsInstance(getContext()).getBooleanValue("PREF_KEY_IS_SHOWN_TRANSPARENT_BG_GUIDE", false);

                                    if (!isShownTransparentBgGuide) {
                                        new GuidePopup(getContext(), "PREF_KEY_IS_SHOWN_TRANSPARENT_BG_GUIDE", R.string.transparent_bg_guide).show();
                                    }
                                }
                            } else if (resultCode == -4) {
                                // No message for this result
                            } else if (resultCode == -5) {
                                // -5 gets its own failure message, -4 gets none, and any other
                                // non-zero code gets the generic one.
                                ToastManager.getInstance(getContext()).show(R.string.fail_to_create_iamge_file);
                            } else {
                                ToastManager.getInstance(getContext()).show(R.string.fail_to_save_image);
                            }

                            return true;
                        }
                    });

                    showLoadingDialog();
                }
            });
            adAlertPopup.show();
        } else if (id == R.id.view_addition_menu_btn_file_list) {
            if (mOnShortCutMenuActionListener != null) {
                mOnShortCutMenuActionListener.onSelectedWorkListMenu();
            }
        } else if (id == R.id.view_addition_menu_btn_share) {
            BitmapCanvas canvas = mPaintCanvasView.getRealCanvas();
            if (canvas == null) {
                return;
            }

            final Bitmap bitmap = canvas.getBitmap();
            if (bitmap == null) {
                return;
            }

            mPaintCanvasView.availableUpdateCanvas(false);

            // The bitmap is written to a temporary image file on a background runnable. The result
            // is posted to the canvas view, so the dialog, the canvas and the share intent are
            // handled on the UI thread.
            CmdAsyncRunnable cmdAsyncRunnable = new CmdAsyncRunnable(getContext());
            cmdAsyncRunnable.setRunnable(new Runnable() {
                @Override
                public void run() {
                    final String filePath = ImageUtil.saveImage(getContext(), bitmap, "temp", "Share Image");

                    mPaintCanvasView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            mPaintCanvasView.availableUpdateCanvas(true);

                            // An empty path means no image was written; the dialog and canvas
                            // state are restored, but nothing is shared.
                            if (TextUtils.isEmpty(filePath)) {
                                return;
                            }

                            File file = new File(filePath);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(getContext(), "com.miratia.drawingboard", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Lets the receiving app read the content URI without holding storage
                            // permission.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("image/png");

                            // A chooser lets the user pick which app to share the PNG with.
                            getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_image)));
                        }
                    });
                }
            });
            cmdAsyncRunnable.execute(null);

            showLoadingDialog();
        } else if (id == R.id.view_addition_menu_btn_help) {
            Intent intent = new Intent(getContext(), HelpListActivity.class);
            getContext().startActivity(intent);
        }

        // Runs for every branch that doesn't return early, including those whose popups are still
        // on screen.
        if (mShortCutMenuView != null) {
            mShortCutMenuView.closeSubMenuIfOpened();
        }
    }

    /**
     * Asks for a canvas size and starts a blank work item of that size in the canvas view. A null
     * choice leaves the current work untouched.
     */
    private void createNewFile() {
        ChooseCanvasSizePopup chooseCanvasSizePopup = new ChooseCanvasSizePopup(getContext(), mPaintCanvasView);
        chooseCanvasSizePopup.setOnItemClickListener(new ChooseCanvasSizePopup.OnItemChoiceListener() {
            @Override
            public void onChoiceItem(Point point) {
                if (point == null) {
                    return;
                }

                final FileItem fileItem = new FileItem(getContext(), null, point.x, point.y);
                mPaintCanvasView.setWorkItem(fileItem, mPaintCanvasView.getWidth(), mPaintCanvasView.getHeight());
            }
        });
        chooseCanvasSizePopup.show();
    }

    /**
     * The dialog is built only once and shown again on later calls.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
        }

        mLoadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
