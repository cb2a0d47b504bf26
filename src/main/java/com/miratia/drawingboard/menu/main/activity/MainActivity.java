/*
 * Hosts the drawing screen: onCreate wires the canvas, eraser knob and shortcut bar, registers for
 * local broadcasts and starts the intro, whose result sets the first work item. Opening another
 * work runs as a chain of two commands, deleting the temporary copy and then fetching the chosen
 * item's detail, both answered in onResponse. The autosave manager follows the current work item:
 * it is restarted when the canvas reports a new item and woken on updates and on pause. The
 * command manager listener and manual save manager taken in onCreate are let go in onDestroy,
 * while the palette and recent colours are released only when the activity is finishing.
 */
package com.miratia.drawingboard.menu.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.BaseActivity;
import com.miratia.drawingboard.library.common.camera.ImageLoaderActvity;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.CommandManager;
import com.miratia.drawingboard.library.data.RecentChoiceColorManager;
import com.miratia.drawingboard.library.data.command.request.CmdDeleteTempFileItem;
import com.miratia.drawingboard.library.data.command.request.CmdGetFileItemDetail;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemDetail;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.MotionCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolderMatrix;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemText;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.control.AutoSaveManager;
import com.miratia.drawingboard.menu.main.control.ManualSaveManager;
import com.miratia.drawingboard.menu.main.popup.ExitPopup;
import com.miratia.drawingboard.menu.main.popup.SaveFilePopup;
import com.miratia.drawingboard.menu.main.widget.AddBitmapView;
import com.miratia.drawingboard.menu.main.widget.AddTextView;
import com.miratia.drawingboard.menu.main.widget.IntroView;
import com.miratia.drawingboard.menu.main.widget.MenuViewCamera;
import com.miratia.drawingboard.menu.main.widget.ShortCutMenuView;
import com.miratia.drawingboard.menu.main.widget.ToggleEraserButton;
import com.miratia.drawingboard.menu.worklist.activity.WorkListActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen: the canvas, the shortcut bar with its menus, the eraser knob and the intro that
 * restores the last work. It joins their listeners, the work list and picture results, and the
 * app's local broadcasts.
 */
public class MainActivity extends BaseActivity implements ShortCutMenuView.OnShortCutMenuActionListener,
        MotionCanvasView.OnCanvasTouchMoveListener, PaintCanvasView.OnChangeWorkItemListener,
        IntroView.OnIntroProcessListener, AddTextView.OnActionAddTextListener,
        AddBitmapView.OnActionAddBitmapListener, ExitPopup.OnExitPopupListener,
        CommandManager.OnCommonResponseListener, IRequestListener {
    // 500 is BaseActivity's permission request code.
    private static final int REQUEST_WORK_LIST = 1;
    /**
     * These codes tell onActivityResult which screen answered, so they must differ from each other
     * and from BaseActivity's.
     */
    private static final int REQUEST_LOAD_IMAGE = 2;

    private PaintCanvasView mPaintCanvasView;
    private FrameLayout mFlOverlay;
    private View mOverlayView;
    private ToggleEraserButton mToggleEraserButton;
    private ShortCutMenuView mShortCutMenuView;
    private IntroView mIntroView;
    private AutoSaveManager mAutoSaveManager;
    /**
     * Kept so onDestroy can release a popup that is still around when the activity goes away.
     */
    private ExitPopup mExitPopup;

    /**
     * LocalBroadcastManager delivers through the main looper, so this receiver may touch views and
     * the canvas's work item directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("OUT_OF_MEMORY_NOTI_ACTION".equals(action)) {
                ToastManager.getInstance(MainActivity.this).show(intent.getStringExtra("OUT_OF_MEMORY_NOTI_MSG"));
            } else if ("NOT_ENOUGH_STORAGE_NOTI_ACTION".equals(action)) {
                ToastManager.getInstance(MainActivity.this).show(intent.getStringExtra("NOT_ENOUGH_STORAGE_NOTI_MSG"));
            } else if ("NOT_ENOUGH_STORAGE_POPUP_ACTION".equals(action)) {
                AlertPopup popup = new AlertPopup(MainActivity.this);
                popup.setMessage(intent.getStringExtra("NOT_ENOUGH_STORAGE_NOTI_MSG"));
                popup.setPositiveButton(R.string.confirm, null);
                popup.show();
            } else {
                // The work list's changes matter only for the open work, or the saved work it
                // autosaves for.
                FileItem item = mPaintCanvasView.getWorkItemData();
                // A missing extra yields -1, which the id <= 0 test drops; for example a rename of
                // file 7 is applied when the open item's id or its saved file id is 7.
                int id = intent.getIntExtra(WorkListActivity.EXTRA_FILE_ID, -1);
                if (item == null || id <= 0 || (item.getId() != id && item.getRealDataId() != id)) {
                    return;
                }

                if (WorkListActivity.ACTION_RENAMED_FILE.equals(action)) {
                    item.setName(intent.getStringExtra(WorkListActivity.EXTRA_RESULT_RENAMED_FILENAME));
                } else if (WorkListActivity.ACTION_CHANGED_FILE_LOCK.equals(action)) {
                    item.setLocked(intent.getBooleanExtra(WorkListActivity.EXTRA_RESULT_IS_LOCKED, false));
                } else if (WorkListActivity.ACTION_DELETED_FILE.equals(action)) {
                    // The open work has no saved file any more: it is unsaved until saved again.
                    item.setRealDataId(-1);
                    // Marking the item as edited makes the next back press or work switch ask
                    // about saving instead of going on at once.
                    item.setIsEditing(true, MainActivity.this);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPaintCanvasView = findViewById(R.id.activity_main_canvas);
        mFlOverlay = findViewById(R.id.activity_main_fl_overlay);
        mToggleEraserButton = findViewById(R.id.activity_main_toggle_eraser);
        mShortCutMenuView = findViewById(R.id.activity_main_shortcut_menu);
        mIntroView = findViewById(R.id.activity_main_intro);

        // The first brush is set before the knob reads it and before any touch.
        Palette palette = Palette.getInstance(this);
        // Null when nothing is stored, which keeps the ball pen default.
        String savedBrushType = SharedPreferencesManager.getsInstance(this).getStringValue("PREF_KEY_CURRENT_BRUSH_TYPE");
        Palette.BRUSH_TYPE brushType = Palette.BRUSH_TYPE.TYPE_BALLPEN;
        // The saved name is used only when palette saving is on, and it must be the name of a
        // BRUSH_TYPE constant for valueOf to accept it.
        if (SettingEnvironment.IS_SAVE_PALETTE && savedBrushType != null) {
            brushType = Palette.BRUSH_TYPE.valueOf(savedBrushType);
        }
        mPaintCanvasView.setCurrentBrush(palette.selectBrush(brushType));

        mPaintCanvasView.setOnCanvasTouchMoveListener(this);
        mPaintCanvasView.setOnChangeWorkItemListener(this);
        mToggleEraserButton.init(mPaintCanvasView);
        // The knob is shown only when SettingEnvironment.TOGGLE_PEN_MODE is non-zero; the same
        // method later serves the shortcut bar's toggle callback.
        onToggleEraserButton(SettingEnvironment.TOGGLE_PEN_MODE != 0);
        // This activity is passed as the action listener, so the bar's menu picks come back
        // through the listener methods below.
        mShortCutMenuView.setCanvasView(mPaintCanvasView, mToggleEraserButton, this);

        // The command manager is shared, so this listener is cleared again in onDestroy to keep
        // responses from reaching a destroyed activity.
        CommandManager.getInstance().setOnCommonResponseListener(this);
        // The returned instance is not kept here; onDestroy releases it through the same
        // getInstance call.
        ManualSaveManager.getInstance(this);
        mAutoSaveManager = new AutoSaveManager(this);

        // Registered for the activity's whole life, since the work list sends while this is
        // stopped.
        IntentFilter filter = new IntentFilter();
        filter.addAction("OUT_OF_MEMORY_NOTI_ACTION");
        filter.addAction("NOT_ENOUGH_STORAGE_NOTI_ACTION");
        filter.addAction("NOT_ENOUGH_STORAGE_POPUP_ACTION");
        filter.addAction(WorkListActivity.ACTION_DELETED_FILE);
        filter.addAction(WorkListActivity.ACTION_RENAMED_FILE);
        filter.addAction(WorkListActivity.ACTION_CHANGED_FILE_LOCK);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        // Started last, after every listener is in place, since its result arrives in
        // onIntroProcessDone and sets the first work item.
        mIntroView.showIntro(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings are saved on pause rather than in onDestroy, because the process may be killed
        // after onPause without onDestroy running.
        mToggleEraserButton.saveEraserModeProperty();
        Palette.getInstance(this).saveProperties();
        mAutoSaveManager.wakeup();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no broadcast reaches the receiver while the managers below are
        // being released.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mAutoSaveManager.cancel();
        if (mExitPopup != null) {
            mExitPopup.release();
        }
        ManualSaveManager.getInstance(this).release();
        CommandManager.getInstance().setOnCommonResponseListener(null);
        // On a configuration change the activity is destroyed without finishing, so the shared
        // palette and recent colours survive for the new instance.
        if (isFinishing()) {
            Palette.getInstance(this).release();
            RecentChoiceColorManager.getInstance().release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the intro is showing, before any work item is set.
        if (mIntroView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Each press peels off one layer in this order: overlay, open sub-menu or cursor, then a
        // closed shortcut bar is reopened; only a press with none of these left can leave the
        // screen.
        if (mOverlayView != null) {
            removeOverlay(mOverlayView);
            return;
        }
        if (mShortCutMenuView.closeSubMenuIfOpened() || mPaintCanvasView.hideCurrentCursor()) {
            return;
        }
        if (!mShortCutMenuView.isOpening()) {
            mShortCutMenuView.openFully();
            return;
        }

        FileItem item = mPaintCanvasView.getWorkItemData();
        // Unsaved edits go through the exit popup, whose cancel and save callbacks both finish;
        // with no item or no edits the screen closes at once.
        if (item != null && item.isEditing()) {
            mExitPopup = new ExitPopup(this, mPaintCanvasView, this);
            mExitPopup.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing intent is ignored for both request codes.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == REQUEST_WORK_LIST) {
            // A missing id comes back as -1 and is still passed on to loadWorkItem.
            final int id = data.getIntExtra(WorkListActivity.EXTRA_RESULT_WORK_ITEM_ID, -1);
            final FileItem item = mPaintCanvasView.getWorkItemData();
            if (item != null && item.isEditing()) {
                // The open work's edits are saved or discarded before the other work opens.
                AlertPopup popup = new AlertPopup(this);
                popup.setMessage(R.string.save_another_work_desc);
                popup.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadWorkItem(id);
                    }
                });
                popup.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The other work is loaded only when the save reports success; on failure
                        // the current work stays open.
                        ManualSaveManager.getInstance(MainActivity.this).saveFile(null, mPaintCanvasView.getRealCanvas(), item, true, false, new SaveFilePopup.OnSaveFileListener() {
                            @Override
                            public void onSaveFile(boolean isSuccess, FileItem fileItem) {
                                if (isSuccess) {
                                    loadWorkItem(id);
                                }
                            }
                        });
                    }
                });
                popup.show();
            } else {
                loadWorkItem(id);
            }
        } else if (requestCode == REQUEST_LOAD_IMAGE) {
            String path = data.getStringExtra(ImageLoaderActvity.EXTRA_RESULT_IMAGE_PATH);
            if (path != null) {
                // The picture is not drawn yet: it goes into an overlay, and onActionAddedBitmap
                // adds it to the canvas.
                showOverlay(new AddBitmapView(mPaintCanvasView, path, true, true, this));
            }
        }
    }

    /**
     * The autosaved copy of the open work is dropped, then the chosen work is loaded.
     */
    private void loadWorkItem(int id) {
        // Autosave of the old work is stopped before the load begins; onChangeWorkItem starts it
        // again for a new item.
        mAutoSaveManager.cancel();
        showLoadingDialog(null);
        // The id rides on the delete command so onResponse can read it back and fetch that item
        // next.
        CmdDeleteTempFileItem cmd = new CmdDeleteTempFileItem(this);
        cmd.setIdToLoad(id);
        cmd.execute(this);
    }

    @Override
    public boolean onResponse(AbstractCommand cmd) {
        // First step done: the same id goes to the detail command, whose response comes back
        // through this method again.
        if (cmd.getCommandId() == CommandDefinition.COMMAND_ID.CMD_DEL_TEMP_FILE_ITEM) {
            CmdGetFileItemDetail cmdGetFileItemDetail = new CmdGetFileItemDetail(this);
            cmdGetFileItemDetail.setId(((CmdDeleteTempFileItem) cmd).getIdToLoad());
            cmdGetFileItemDetail.execute(this);
            return true;
        }

        // Any other command arriving here is taken as the detail fetch, so its response data is
        // cast to ResGetFileItemDetail.
        hideLoadingDialog();
        ResGetFileItemDetail res = (ResGetFileItemDetail) cmd.getResponseData();
        if (cmd.getResultCode() != 0 || res == null || res.getFileItem() == null) {
            // The common listener reports the failure.
            return false;
        }
        // The loaded work is given the canvas view's current width and height.
        mPaintCanvasView.setWorkItem(res.getFileItem(), mPaintCanvasView.getWidth(), mPaintCanvasView.getHeight());
        return true;
    }

    @Override
    public void onCommonResponse(AbstractCommand cmd) {
        // Result 0 shows nothing; -3 shows the out-of-memory toast, -4 the storage toast, and any
        // other value the general failure toast.
        if (cmd.getResultCode() == 0) {
            return;
        }
        if (cmd.getResultCode() == -3) {
            ToastManager.getInstance(this).show(R.string.out_of_memory);
        } else if (cmd.getResultCode() == -4) {
            ToastManager.getInstance(this).show(R.string.not_enough_storage2);
        } else {
            ToastManager.getInstance(this).show(R.string.fail_to_process);
        }
    }

    private void showOverlay(View view) {
        // Back presses and removeOverlay rely on this reference; the shortcut bar is closed while
        // the overlay fills the frame.
        mOverlayView = view;
        mFlOverlay.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mShortCutMenuView.closeFully(false);
    }

    private void removeOverlay(View view) {
        // The parent check lets removal run even when the view is no longer in the frame; the
        // reference is cleared and the bar reopened either way.
        if (view.getParent() != null) {
            mFlOverlay.removeView(view);
        }
        mOverlayView = null;
        mShortCutMenuView.openFully();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listeners
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onIntroProcessDone(ArrayList<FileItem> fileItemList) {
        mIntroView.setVisibility(View.GONE);
        // One item is a fully loaded work (the autosaved one or the only one); otherwise a blank
        // canvas of the view's size starts.
        FileItem item;
        // A list of any other size, including null or empty, starts a new blank item of the view's
        // size with no name.
        if (fileItemList != null && fileItemList.size() == 1) {
            item = fileItemList.get(0);
        } else {
            item = new FileItem(this, null, mPaintCanvasView.getWidth(), mPaintCanvasView.getHeight());
        }
        mPaintCanvasView.setWorkItem(item, mPaintCanvasView.getWidth(), mPaintCanvasView.getHeight());
    }

    @Override
    public void onChangeWorkItem(FileItem item) {
        // Cancelling before starting keeps the autosave tracking only the newest work item.
        mAutoSaveManager.cancel();
        mAutoSaveManager.start(item);
    }

    @Override
    public void onUpdatedWorkItem() {
        mAutoSaveManager.wakeup();
    }

    @Override
    public void onCanvasTouchMove(int actionType, float realX, float realY) {
        // Only ACTION_MOVE counts as moving; other actions pass false together with the touch
        // point.
        mShortCutMenuView.handleHiding(actionType == MotionEvent.ACTION_MOVE, realX, realY);
    }

    @Override
    public void onHideAllMenus(boolean isHide) {
        if (isHide) {
            mShortCutMenuView.closeFully(false);
        } else {
            mShortCutMenuView.openFully();
        }
    }

    @Override
    public void onSelectedWorkListMenu() {
        startActivityForResult(new Intent(this, WorkListActivity.class), REQUEST_WORK_LIST);
    }

    @Override
    public void onSelectedAddText() {
        // The text overlay opens only when checkVisibilityLayer(true) returns false.
        if (!mPaintCanvasView.checkVisibilityLayer(true)) {
            showOverlay(new AddTextView(mPaintCanvasView, this));
        }
    }

    @Override
    public void onUndo() {
        mPaintCanvasView.undo();
    }

    @Override
    public void onRedo() {
        mPaintCanvasView.redo();
    }

    @Override
    public void onToggleEraserButton(boolean enable) {
        mToggleEraserButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectStorageItem(File file) {
        if (!mPaintCanvasView.checkVisibilityLayer(true)) {
            // The same overlay as for album or camera pictures, but built with both flags false.
            showOverlay(new AddBitmapView(mPaintCanvasView, file.getAbsolutePath(), false, false, this));
        }
    }

    @Override
    public void onSelectCameraMenu(MenuViewCamera.CAMERA_MENU cameraMenu) {
        Intent intent = new Intent(this, ImageLoaderActvity.class);
        // Any menu value other than ALBUM asks for the camera.
        intent.putExtra(ImageLoaderActvity.EXTRA_LOAD_IMAGE_TYPE, cameraMenu == MenuViewCamera.CAMERA_MENU.ALBUM
                ? ImageLoaderActvity.LOAD_IMAGE_FROM_ALBUM : ImageLoaderActvity.LOAD_IMAGE_FROM_CAMERA);
        startActivityForResult(intent, REQUEST_LOAD_IMAGE);
    }

    @Override
    public void onActionAddedText(AddTextView view, StackItemText stackItemText) {
        // A null text item adds nothing, but the overlay is removed in both cases.
        if (stackItemText != null) {
            mPaintCanvasView.addText(stackItemText);
        }
        removeOverlay(view);
    }

    @Override
    public void onActionAddedBitmap(AddBitmapView view, StackItemBitmapHolderMatrix bitmapHolder) {
        // A null holder adds no picture, but the overlay is still removed.
        if (bitmapHolder != null) {
            mPaintCanvasView.addPicture(bitmapHolder, true);
        }
        removeOverlay(view);
    }

    @Override
    public void onActionExitPopupCanceled() {
        // Cancel and save both end the screen the same way.
        finish();
    }

    @Override
    public void onActionExitPopupSaved() {
        finish();
    }
}
