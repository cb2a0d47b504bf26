/*
 * Shows the custom brush image files for the given brush's type (pencil or paint brush) in a grid,
 * loads them asynchronously with CmdGetImageFileList and reports taps to an OnSelectBrushListener.
 * The mode button switches the grid between single choice, where a tap selects a brush, and an
 * edit mode with multiple choice and a check-all row. In edit mode the same button opens a delete
 * confirmation, runs CmdDeleteCustomBrush, reloads the list and leaves edit mode. The add button
 * opens BrushCreatorActivity. While the view is attached, a local "UPDATED_CUSTOM_BRUSH_ACTION"
 * broadcast reloads the list and selects the first item. The progress bar is shown after each
 * request starts and hidden in its response callback.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.common.util.PreventDoubleClickUtil;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.command.request.CmdDeleteCustomBrush;
import com.miratia.drawingboard.library.data.command.request.CmdGetImageFileList;
import com.miratia.drawingboard.library.data.command.response.ResGetImageFileList;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.menu.brushcreator.activity.BrushCreatorActivity;
import com.miratia.drawingboard.menu.main.adapter.CustomBrushListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 사용자 브러시 목록
 */
public class CustomBrushListView extends FrameLayout implements View.OnClickListener {

    /**
     * After a deletion leaves the list empty, this is called with a null file and position -1.
     */
    public interface OnSelectBrushListener {
        void onSelectCustomBrush(File file, int position);
    }

    private final View mViewCheckAll;
    private final CheckBox mCbCheckAll;

    private final GridView mGridView;
    private final CustomBrushListAdapter mBrushListAdapter;
    private final View mTvEmpty;
    private final ImageButton mBtnAdd;
    /**
     * Its selected state marks edit mode: selected means edit mode is on and a click asks to
     * delete the checked brushes.
     */
    private final ImageButton mBtnMode;
    private final ProgressBar mProgressBar;

    /**
     * Chooses the brush directory. Types other than pencil and paint brush load nothing, and the
     * add button does nothing for them.
     */
    private final Palette.BRUSH_TYPE mBrushType;
    private OnSelectBrushListener mOnSelectBrushListener;

    /**
     * The single-choice position saved on entering edit mode and restored on leaving it. -1 means
     * none.
     */
    private int mSelectedPosition = -1;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads with the first item checked and reported to the listener, but keeps the
            // current mode.
            requestBrushList(true, false);
        }
    };

    public CustomBrushListView(Context context, AbstractBrush brush) {
        super(context);

        mBrushType = brush.getBrushType();

        // 화면 구성
        LayoutInflater.from(context).inflate(R.layout.view_custom_brush_list, this);

        mViewCheckAll = findViewById(R.id.view_custom_brush_list_view_check_all);
        mViewCheckAll.setOnClickListener(this);
        mCbCheckAll = findViewById(R.id.view_custom_brush_list_cb_check_all);
        mBtnAdd = findViewById(R.id.view_custom_brush_list_btn_add);
        mBtnAdd.setOnClickListener(this);
        mBtnMode = findViewById(R.id.view_custom_brush_list_btn_mode);
        mBtnMode.setOnClickListener(this);
        mGridView = findViewById(R.id.view_custom_brush_list_gv_brush);
        mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple-choice mode the GridView has already toggled the tapped item. This
                // branch only syncs the state. For example, 3 of 3 checked ticks check-all, and 0
                // checked disables the delete button.
                if (mBtnMode.isSelected()) {
                    int checkedCount = mGridView.getCheckedItemCount();
                    mBtnMode.setEnabled(checkedCount > 0);
                    mCbCheckAll.setChecked(checkedCount == mBrushListAdapter.getCount());
                } else if (mOnSelectBrushListener != null) {
                    File brushFile = (File) mBrushListAdapter.getItem(position);
                    mOnSelectBrushListener.onSelectCustomBrush(brushFile, position);
                }
            }
        });

        mBrushListAdapter = new CustomBrushListAdapter();
        mGridView.setAdapter(mBrushListAdapter);

        // Marks the brush's stored custom brush position as checked before any data is loaded. -1
        // means none is stored.
        int customBrushPosition = brush.getCustomBrushPosition();
        if (customBrushPosition != -1) {
            mGridView.setItemChecked(customBrushPosition, true);
        }
        mTvEmpty = findViewById(R.id.view_custom_brush_list_view_empty);
        mProgressBar = findViewById(R.id.view_custom_brush_list_progressbar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered here and unregistered on detach, so broadcasts are received only while the
        // view is attached. The first load neither checks an item nor changes the mode.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("UPDATED_CUSTOM_BRUSH_ACTION"));
        requestBrushList(false, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        if (PreventDoubleClickUtil.getInstance().isAvailableClick(v)) {
            int id = v.getId();

            if (id == R.id.view_custom_brush_list_view_check_all) {
                // Checking sets every item one by one. Unchecking clears all choices and notifies
                // the adapter so the rows redraw. The delete button is enabled only while at least
                // one item is checked.
                mCbCheckAll.toggle();
                if (mCbCheckAll.isChecked()) {
                    for (int i = 0; i < mBrushListAdapter.getCount(); i++) {
                        mGridView.setItemChecked(i, true);
                    }
                } else {
                    mGridView.clearChoices();
                    mBrushListAdapter.notifyDataSetChanged();
                }
                int checkedCount = mGridView.getCheckedItemCount();
                mBtnMode.setEnabled(checkedCount > 0);
            } else if (id == R.id.view_custom_brush_list_btn_mode) {
                if (v.isSelected()) {
                    AlertPopup deleteConfirmPopup = new AlertPopup(getContext());
                    deleteConfirmPopup.setMessage(R.string.confim_delete);
                    deleteConfirmPopup.setNegativeButton(R.string.no, null);
                    deleteConfirmPopup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 브러시 삭제 요청
                            requestDeleteBrush();
                        }
                    });
                    deleteConfirmPopup.show();
                } else {
                    setEditMode(true);
                }
            } else if (id == R.id.view_custom_brush_list_btn_add) {
                Intent intent = new Intent(getContext(), BrushCreatorActivity.class);
                // Each supported type sets its own save directory and unit alpha (200 for pencil,
                // 100 for paint brush). Other types return before starting the activity.
                intent.putExtra("EXTRA_BRUSH_TYPE", mBrushType);

                switch (mBrushType) {
                    case TYPE_PENCIL:
                        intent.putExtra("EXTRA_SAVE_DIRECTORY_NAME", ImageUtil.FILE_PATH_BRUSH_PENCIL);
                        intent.putExtra("EXTRA_BRUSH_UNIT_ALPHA", 200);
                        break;

                    case TYPE_PAINT_BRUSH:
                        intent.putExtra("EXTRA_SAVE_DIRECTORY_NAME", ImageUtil.FILE_PATH_BRUSH_PAINT);
                        intent.putExtra("EXTRA_BRUSH_UNIT_ALPHA", 100);
                        break;

                    default:
                        return;
                }

                getContext().startActivity(intent);
            }
        }
    }

    public void setOnSelectBrushListener(OnSelectBrushListener listener) {
        mOnSelectBrushListener = listener;
    }

    /**
     * Returns true when the back press was used to leave edit mode, and false otherwise so the
     * caller can handle it.
     */
    public boolean onBackPressed() {
        if (mBtnMode.isSelected()) {
            setEditMode(false);
            return true;
        }

        return false;
    }

    private void setEditMode(boolean isSelectMode) {
        if (isSelectMode) {
            // Saves the single checked position before clearChoices() wipes it.
            mSelectedPosition = mGridView.getCheckedItemPosition();

            mGridView.clearChoices();
            // The delete button stays disabled until an item is checked in onItemClick or through
            // check-all.
            mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
            mViewCheckAll.setVisibility(View.VISIBLE);
            mBtnAdd.setVisibility(GONE);
        } else {
            // Single-choice mode is restored before re-checking, so the one saved position becomes
            // the only checked item.
            mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            mViewCheckAll.setVisibility(GONE);
            mBtnAdd.setVisibility(VISIBLE);

            mGridView.clearChoices();
            if (mSelectedPosition != -1) {
                // Clamps the saved position when deletion shrank the list. For example, saved
                // position 4 with 3 items left becomes 2.
                if(mSelectedPosition >= mBrushListAdapter.getCount()) {
                    mSelectedPosition = mBrushListAdapter.getCount() - 1;
                }

                mGridView.setItemChecked(mSelectedPosition, true);
            }
        }

        mBtnMode.setSelected(isSelectMode);
        mBtnMode.setEnabled(!isSelectMode);

        mBrushListAdapter.setEditMode(isSelectMode);
    }

    private void requestDeleteBrush() {
        // getCheckedItemPositions() can hold unchecked positions with a false value, so only
        // entries whose value is true are collected.
        ArrayList<File> deleteFiles = new ArrayList<>();

        SparseBooleanArray checkedItemPositions = mGridView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if (checkedItemPositions.valueAt(i)) {
                int position = checkedItemPositions.keyAt(i);
                File brushFile = (File) mBrushListAdapter.getItem(position);
                deleteFiles.add(brushFile);
            }
        }

        CmdDeleteCustomBrush command = new CmdDeleteCustomBrush(getContext());
        command.setBrushFiles(deleteFiles);
        command.execute(new IRequestListener() {
            @Override
            public boolean onResponse(AbstractCommand command) {
                hideLoadingDialog();

                // A result code of 0 clears the choices and reloads with finishEditMode set, which
                // leaves edit mode and reports the new selection. On any other code the view stays
                // in edit mode with the checks kept.
                if (command.getResultCode() == 0) {
                    mGridView.clearChoices();

                    // 브러시 목록 조회
                    requestBrushList(false, true);
                    return true;
                }
                return false;
            }
        });

        // Called after execute(); the response callback hides the progress bar again.
        showLoadingDialog();
    }

    /**
     * 브러시 조회 요청
     */
    private void requestBrushList(final boolean checkFirstItem, final boolean finishEditMode) {
        String directoryName;

        switch (mBrushType) {
            case TYPE_PENCIL:
                directoryName = ImageUtil.FILE_PATH_BRUSH_PENCIL;
                break;

            case TYPE_PAINT_BRUSH:
                directoryName = ImageUtil.FILE_PATH_BRUSH_PAINT;
                break;

            default:
                return;
        }

        CmdGetImageFileList command = new CmdGetImageFileList(getContext());
        command.setDirectory(directoryName, "BRUSH_");
        command.execute(new IRequestListener() {
            @Override
            public boolean onResponse(AbstractCommand command) {
                hideLoadingDialog();

                // With no response the empty view is shown, but the grid visibility and data are
                // left as they were.
                ResGetImageFileList response = (ResGetImageFileList) command.getResponseData();
                if (response != null) {
                    mBrushListAdapter.setData(response.getBrushFiles());
                    boolean isEmpty = mBrushListAdapter.isEmpty();
                    mGridView.setVisibility(isEmpty ? GONE : VISIBLE);
                    mTvEmpty.setVisibility(isEmpty ? VISIBLE : GONE);

                    // Checks and reports index 0 regardless of any earlier selection.
                    if (checkFirstItem) {
                        mGridView.setItemChecked(0, true);
                        File brushFile = (File) mBrushListAdapter.getItem(0);
                        mOnSelectBrushListener.onSelectCustomBrush(brushFile, 0);
                    }

                    if (finishEditMode) {
                        // Leaving edit mode first restores the saved position, clamped to the new
                        // size. That position is then reported, or (null, -1) is reported if no
                        // brushes remain.
                        setEditMode(false);

                        if (isEmpty) {
                            mOnSelectBrushListener.onSelectCustomBrush(null, -1);
                        } else {
                            int checkedItemPosition = mGridView.getCheckedItemPosition();

                            if (checkedItemPosition != -1) {
                                File brushFile = (File) mBrushListAdapter.getItem(checkedItemPosition);
                                mOnSelectBrushListener.onSelectCustomBrush(brushFile, checkedItemPosition);
                            }
                        }
                    }
                    return true;
                }

                mTvEmpty.setVisibility(VISIBLE);
                return false;
            }
        });

        showLoadingDialog();
    }

    /**
     * Shows the inline progress bar rather than a dialog.
     */
    protected void showLoadingDialog() {
        mProgressBar.setVisibility(VISIBLE);
    }

    protected void hideLoadingDialog() {
        mProgressBar.setVisibility(GONE);
    }
}
