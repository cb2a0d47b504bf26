/*
 * Shows an editable name field for a file item and, when confirm is pressed, asks
 * CmdRenameFileItem to rename the item by its id. The confirm button is enabled only while the
 * field is non-empty; this is checked after each text change and again in show. While the command
 * runs, a LoadingDialog is shown. The response hides it and then does one of three things: it
 * closes the popup and reports the new name through OnRenameFileListener, it shows a
 * duplicate-name alert and leaves the popup open, or on any other result it just closes the popup.
 * Locked items are refused with a toast before any command is sent.
 */
package com.miratia.drawingboard.menu.worklist.popup;

import android.content.Context;
import android.content.DialogInterface;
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
import com.miratia.drawingboard.library.data.command.request.CmdRenameFileItem;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;

public class RenameFilePopup extends AbstractPopup {
    private LoadingDialog mLoadingDialog;

    public interface OnRenameFileListener {
        void onRenamedFile(FileItem file);
    }

    private final FileItem mWorkItem;
    private OnRenameFileListener mOnRenameFileListener;
    private final Button mBtnConfirm;
    private final EditText mEtName;

    public RenameFilePopup(Context context, FileItem workItem, OnRenameFileListener listener) {
        super(context);
        mWorkItem = workItem;
        mOnRenameFileListener = listener;

        LayoutInflater.from(context).inflate(R.layout.popup_rename_work, this);

        mEtName = (EditText) findViewById(R.id.popup_rename_work_et_name);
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
        // Setting the prefilled text fires the watcher, and the cursor is then placed after the
        // last character so typing extends the old name.
        String name = workItem.getName();
        if (!TextUtils.isEmpty(name)) {
            mEtName.setText(name);
            try {
                mEtName.setSelection(name.length());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.popup_rename_work_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnConfirm = (Button) findViewById(R.id.popup_rename_work_btn_confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked item closes the popup and shows a toast without sending the rename
                // command.
                if (mWorkItem.isLocked()) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    ToastManager.getInstance(getContext()).show(R.string.locking_status);
                    return;
                }

                // Held as final so the response callback writes to the item the same string that
                // was sent to the command.
                final String newName = mEtName.getText().toString();
                CmdRenameFileItem cmdRenameFileItem = new CmdRenameFileItem(getContext());
                cmdRenameFileItem.setId(mWorkItem.getId());
                cmdRenameFileItem.setName(newName);
                cmdRenameFileItem.execute(new IRequestListener() {
                    @Override
                    public boolean onResponse(AbstractCommand command) {
                        // The loading dialog is hidden first, whatever the result code.
                        hideLoadingDialog();

                        if (command.getResultCode() == 0) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            if (mOnRenameFileListener != null) {
                                // The in-memory item takes the new name only on success, and only
                                // when a listener is registered to receive it.
                                mWorkItem.setName(newName);
                                mOnRenameFileListener.onRenamedFile(mWorkItem);
                            }
                        }
                        else if (command.getResultCode() == -2) {
                            // result code -2: a file with this name already exists
                            AlertPopup popup = new AlertPopup(command.getContext());
                            // The rename popup stays open here so the user can change the name and
                            // confirm again.
                            popup.setMessage(R.string.duplicate_file_name);
                            popup.setPositiveButton(R.string.confirm, null);
                            popup.show();
                        }
                        else {
                            // Any other failure closes the popup without notifying the listener or
                            // changing the item's name.
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
                        return true;
                    }
                });
                showLoadingDialog();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Re-runs the check after the base show so the button state matches the prefilled name.
        checkConfirmButton();
    }

    private void checkConfirmButton() {
        // Does nothing while mDialog is null, which is why show repeats the check.
        if (mDialog != null) {
            mBtnConfirm.setEnabled(!TextUtils.isEmpty(mEtName.getText().toString()));
        }
    }

    private void showLoadingDialog() {
        // Created on first use and reused for later confirms.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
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
