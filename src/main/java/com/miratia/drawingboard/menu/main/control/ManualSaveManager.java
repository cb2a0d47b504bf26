/*
 * Runs a manual save of the current drawing, with the dialogs around it, through one shared
 * instance. saveFile picks one of three paths. A new or unlinked temporary item opens
 * SaveFilePopup, a saved item while another file is being opened is first confirmed in an ad
 * popup, and otherwise a CmdSaveFileItem command runs behind a loading dialog. The command reports
 * to onResponse, which hides the dialog, shows the result and calls the listener that saveFile
 * stored.
 */
package com.miratia.drawingboard.menu.main.control;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdView;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.popup.LoadingDialog;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.command.request.CmdSaveFileItem;
import com.miratia.drawingboard.library.data.command.response.ResAddWorkItem;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.popup.AdAlertPopup;
import com.miratia.drawingboard.menu.main.popup.SaveFilePopup;

// Manual 저장을 관리한다.
// SaveFilePopup, LoadingDialog, 그리고 저장관련 AlertPopup들을 컨트롤 한다.
public class ManualSaveManager implements IRequestListener {

    /**
     * Shared instance, created by the first getInstance and cleared by release.
     */
    private static ManualSaveManager    sManualSaveManager = null;
    private Context                     mContext;
    private LoadingDialog mLoadingDialog;
    private SaveFilePopup mSaveFilePopup;
    private SaveFilePopup.OnSaveFileListener   mOnSaveFileListener;

    private ManualSaveManager(Context context) {
        this.mContext = context;
    }

    /**
     * The context is used only on first creation; later calls return the existing instance with
     * its first context, even when a different one is passed.
     */
    public static ManualSaveManager getInstance(Context context) {
        if (sManualSaveManager == null)
            sManualSaveManager = new ManualSaveManager(context);
        return sManualSaveManager;
    }

    /**
     * After this the context is null, and the next getInstance creates a new instance instead of
     * returning this one.
     */
    public void release() {
        sManualSaveManager = null;
        mContext = null;
        mOnSaveFileListener = null;
        mLoadingDialog = null;
    }

    // AdView를 인자로 받는 이유 : 현재 프로젝트 아닌 다른 프로젝트 저장 시 광고 호출하기 위해.
    public void saveFile(AdView adView, BitmapCanvas realCanvasBitmap, FileItem workItem, boolean expectBackAction, boolean newFileStart, SaveFilePopup.OnSaveFileListener onSaveFileListener) {
        // For example, id 0 means the item was never stored, so the popup asks for a name; a
        // temporary row with realDataId 0 has no real file to write over, so it goes the same way.
        if (workItem.getId() <= 0 || (workItem.isTemporaryData() && workItem.getRealDataId() <= 0)) {  // 새로 열었거나 임시저장 중인 데이터이었으면 worklist로 저장.
            mSaveFilePopup = new SaveFilePopup(mContext, realCanvasBitmap, workItem, expectBackAction, false, onSaveFileListener);
            mSaveFilePopup.show();
        } else {
            if (newFileStart) { // 다른 파일 열기/만들기 시도 중 저장 요청 시 광고 팝업으로 저장 여부를 확인하는 분기다.
                AdAlertPopup saveConfirmPopup = new AdAlertPopup(mContext, adView);
                saveConfirmPopup.setMessage(R.string.save_another_work_desc);
                saveConfirmPopup.setNegativeButton(R.string.cancel, null);
                saveConfirmPopup.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same popup as for a new file, but with that flag true; the negative
                        // button has no listener, so declining only closes the prompt.
                        mSaveFilePopup = new SaveFilePopup(mContext, realCanvasBitmap, workItem, expectBackAction, true, onSaveFileListener);
                        mSaveFilePopup.show();
                    }
                });
                saveConfirmPopup.show();
            } else { // 현재 작업 파일 저장
                // Stored because the result arrives later in onResponse, which reports to this
                // listener; the popup paths get the listener directly.
                mOnSaveFileListener = onSaveFileListener;
                CmdSaveFileItem command = new CmdSaveFileItem(mContext);
                command.setRealCanvasBitmap(realCanvasBitmap.getBitmap());
                command.setFileItem(workItem, expectBackAction);
                // The result comes back to onResponse on this object.
                command.execute(this);

                showLoadingDialog();
            }
        }
    }

    @Override
    public boolean onResponse(AbstractCommand command) {
        // Hidden before the command id is checked, so any response closes the dialog.
        hideLoadingDialog();

        if (command.getCommandId() == CommandDefinition.COMMAND_ID.CMD_SAVE_FILE_ITEM) {
            if (command.getResultCode() == 0) {   // 저장 완료
                ResAddWorkItem resData = (ResAddWorkItem) command.getResponseData();
                // The toast needs the saved name, so without response data only the listener is
                // told.
                if (resData != null) {
                    ToastManager.getInstance(mContext).show(String.format(mContext.getResources().getString(R.string.success_save_to_work_list), resData.getName()));
                }
                if (mOnSaveFileListener != null) {
                    mOnSaveFileListener.onSaveFile(true, null);
                }
            } else if (command.getResultCode() == -2) {  // 저장 실패 - 중복된 파일이름이 있음
                // For a duplicate name only an alert is shown, and the listener is not called.
                AlertPopup alertPopup = new AlertPopup(command.getContext());
                alertPopup.setMessage(R.string.duplicate_file_name);
                alertPopup.setPositiveButton(R.string.confirm, null);
                alertPopup.show();
            } else {
                // Any other result code counts as a failure.
                failToSave();
            }
        }

        // Returns true whatever the command or its result.
        return true;
    }

    private void failToSave() {
        ToastManager.getInstance(mContext).show(R.string.fail_save_to_work_list);
        if (mOnSaveFileListener != null) {
            mOnSaveFileListener.onSaveFile(false, null);
        }
    }

    private void showLoadingDialog() {
        // Built once and reused for later saves until release drops it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext);
            mLoadingDialog.setContentString(R.string.save_file_popup_desc);
        }
        mLoadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
