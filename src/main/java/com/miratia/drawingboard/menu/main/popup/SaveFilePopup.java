/*
 * Asks for a name and saves the drawing under it, either renaming and saving the current work item
 * or first cloning it and saving the clone. Both paths run commands that call back into
 * onResponse, which hides the loading dialog, shows a toast or a duplicate-name alert, and reports
 * the outcome to the save listener. The confirm button stays disabled while the name is empty, and
 * a loading dialog is shown while a command is running.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.popup.LoadingDialog;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.request.CmdCloneFileItem;
import com.miratia.drawingboard.library.data.command.request.CmdSaveFileItem;
import com.miratia.drawingboard.library.data.command.response.ResCloneFileItem;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;

public class SaveFilePopup extends AbstractPopup implements IRequestListener {

	public static interface OnSaveFileListener {

		public void onSaveFile(boolean success, FileItem fileItem);

	}

	/**
	 * In the clone path this is only the source copied by the clone command; in the direct path it
	 * is renamed and saved itself.
	 */
	private final FileItem               mWorkItem;
	private final BitmapCanvas           mRealCanvas;
	private final boolean                mIsDeleteTempData;
	private final boolean                mSaveAnotherFile;
	private final Button                 mBtnConfirm;
	private final EditText               mEtName;
	private final OnSaveFileListener     mOnSaveFileListener;
	/**
	 * Created on first use by showLoadingDialog and reused after that.
	 */
	private       LoadingDialog          mLoadingDialog;

	public SaveFilePopup(Context context, BitmapCanvas realCanvas, FileItem workItem,
	                     boolean isDeleteTempData, boolean saveAnotherFile,
	                     OnSaveFileListener onSaveFileListener) {
		super(context);

		mOnSaveFileListener = onSaveFileListener;

		mRealCanvas = realCanvas;
		mWorkItem = workItem;

		mIsDeleteTempData = isDeleteTempData;
		mSaveAnotherFile = saveAnotherFile;

		LayoutInflater.from(context).inflate(R.layout.popup_save_new_work, this);

		mEtName = (EditText) findViewById(R.id.popup_save_new_work_et_name);
		mEtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkConfirmButton();
			}
		});
		mEtName.requestFocus();

		// This cancel button dismisses the popup without telling the save listener.
		findViewById(R.id.popup_save_new_work_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mBtnConfirm = (Button) findViewById(R.id.popup_save_new_work_btn_confirm);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clone path: the clone command runs first, and its callback starts the save on
				// the cloned item.
				if (mSaveAnotherFile) {
					CmdCloneFileItem cmdCloneFileItem = new CmdCloneFileItem(getContext());
					cmdCloneFileItem.setFileItem(mWorkItem);
					cmdCloneFileItem.execute(new IRequestListener() {
						@Override
						public boolean onResponse(AbstractCommand cmd) {
							hideLoadingDialog();
							// If the clone fails or returns no item, the loading dialog is hidden
							// and the popup stays open with no message.
							if (cmd.getResultCode() == 0) {
								ResponseData response = cmd.getResponseData();
								if (response != null) {
									FileItem win = ((ResCloneFileItem) response).getFileItem();
									if (win != null) {
										win.setName(mEtName.getText().toString());
										CmdSaveFileItem cmdSaveFileItem = new CmdSaveFileItem(getContext());
										cmdSaveFileItem.setRealCanvasBitmap(mRealCanvas.getBitmap());
										// Unlike the direct path the third argument is fixed to
										// true, and the update flag makes onResponse pass the
										// saved clone to the listener.
										cmdSaveFileItem.setFileItem(win, mIsDeleteTempData,
												true);
										cmdSaveFileItem.setUpdateWorkItem(true);
										cmdSaveFileItem.execute(SaveFilePopup.this);
										showLoadingDialog();
									}
								}
							}
							return true;
						}
					});
					showLoadingDialog();
				}
				else {
					// Direct path: the existing work item takes the new name before it is saved.
					mWorkItem.setName(mEtName.getText().toString());
					CmdSaveFileItem cmdSaveFileItem = new CmdSaveFileItem(getContext());
					cmdSaveFileItem.setRealCanvasBitmap(mRealCanvas.getBitmap());
					cmdSaveFileItem.setFileItem(mWorkItem, mIsDeleteTempData,
							mWorkItem.isTemporaryData());
					cmdSaveFileItem.execute(SaveFilePopup.this);
					showLoadingDialog();
				}
			}
		});

	}

	@Override
	public boolean onResponse(AbstractCommand cmd) {
		hideLoadingDialog();

		// Responses from any other command are ignored.
		if (cmd.getCommandId() == CommandDefinition.COMMAND_ID.CMD_SAVE_FILE_ITEM) {
			if (cmd.getResultCode() == 0) {
				ToastManager.getInstance(getContext()).show(
						String.format(getContext().getResources().getString(
								R.string.success_save_to_work_list), ((CmdSaveFileItem) cmd).getFileItem().getName()));

				if (mDialog != null) {
					mDialog.dismiss();
				}

				if (mOnSaveFileListener != null) {
					CmdSaveFileItem saveCmd = (CmdSaveFileItem) cmd;
					// Only the clone path sets the update flag, so the listener gets the saved
					// item after a clone and null after a direct save.
					if (saveCmd.isUpdateWorkItem()) {
						mOnSaveFileListener.onSaveFile(true, saveCmd.getFileItem());
					}
					else {
						mOnSaveFileListener.onSaveFile(true, null);
					}

				}
			}
			else if (cmd.getResultCode() == -2) {
				// 같은 이름의 파일이 이미 있는 경우
				AlertPopup confirmPopup = new AlertPopup(cmd.getContext());
				// The popup stays open here so a different name can be typed and confirmed again.
				confirmPopup.setMessage(R.string.duplicate_file_name);
				confirmPopup.setPositiveButton(R.string.confirm, null);
				confirmPopup.show();
			}
			else {
				// Any other nonzero result closes the popup and reports failure to the listener.
				failToSave();
			}
		}

		return true;
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show so the dialog can exist; the name field starts empty, so confirm
		// starts disabled.
		checkConfirmButton();
	}

	private void checkConfirmButton() {
		if (mDialog != null) {
			String name = mEtName.getText().toString();
			mBtnConfirm.setEnabled(!TextUtils.isEmpty(name));
		}
	}

	private void failToSave() {
		ToastManager.getInstance(getContext()).show(
				R.string.fail_save_to_work_list);

		if (mDialog != null) {
			mDialog.dismiss();
		}

		if (mOnSaveFileListener != null) {
			mOnSaveFileListener.onSaveFile(false, null);
		}
	}

	private void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(getContext());
			mLoadingDialog.setContentString(R.string.save_file_popup_desc);
		}
		mLoadingDialog.show();
	}

	private void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected boolean needToShowKeyboard() {
		return true;
	}

}
