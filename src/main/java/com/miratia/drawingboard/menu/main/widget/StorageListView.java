/*
 * Shows the stored image files in a grid, where a tap opens one, and offers multi-select delete
 * and share modes through a popup menu. Attaching to a window starts an asynchronous list request;
 * its response fills the adapter, switches between the grid and the empty view, and resets the
 * mode to NONE. The more button opens a popup whose first and second rows enter delete or share
 * mode, after which the mode text acts as the confirm button. A successful delete reloads the
 * list, sharing returns to NONE at once, and the back key leaves any edit mode. The fields
 * editMode and mSelectedPosition carry state between these paths.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.FileProvider;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.util.PreventDoubleClickUtil;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.command.request.CmdDeleteCustomBrush;
import com.miratia.drawingboard.library.data.command.request.CmdGetImageFileList;
import com.miratia.drawingboard.library.data.command.response.ResGetImageFileList;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.menu.main.adapter.StorageListAdapter;
import com.miratia.drawingboard.menu.main.listener.OnBackKeyHandleListener;

import java.io.File;
import java.util.ArrayList;

public class StorageListView extends FrameLayout implements View.OnClickListener, OnBackKeyHandleListener {

    /**
     * NONE uses single choice, where a tap selects a file; DELETE_MODE and SHARE_MODE use multiple
     * choice so several files can be checked before confirming.
     */
    enum EditMode {
        NONE,
        DELETE_MODE,
        SHARE_MODE
    }

    // Members
    private EditMode editMode = EditMode.NONE;

    /**
     * A clickable row that toggles mCbCheckAll. It is hidden in NONE and shown in both edit modes.
     */
    private final View mViewCheckAll;
    private final CheckBox mCbCheckAll;
    private final ImageButton mBtnMore;
    /**
     * Serves as the confirm button in edit modes and stays disabled until at least one item is
     * checked.
     */
    private final TextView mTvCurMode;

    private final StorageListAdapter mStorageAdapter;
    private final GridView mGridView;

    private final View mTvEmpty;

    private final ProgressBar mProgressBar;

    /**
     * Holds the single-choice position saved on entering an edit mode so it can be restored on
     * leaving; -1 means nothing was selected.
     */
    private int mSelectedPosition = -1;

    // Methods
    public StorageListView(Context context, final ShortCutMenuView shortCutMenuView, final ShortCutMenuView.OnShortCutMenuActionListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_storage_list, this);

        mViewCheckAll = findViewById(R.id.view_storage_list_view_check_all);
        mViewCheckAll.setOnClickListener(this);
        mCbCheckAll = findViewById(R.id.view_storage_list_cb_check_all);
        mBtnMore = findViewById(R.id.view_storage_list_btn_more);
        mBtnMore.setOnClickListener(this);
        // Stays hidden until a list response with at least one file arrives.
        mBtnMore.setVisibility(View.GONE);
        mTvCurMode = findViewById(R.id.view_storage_list_tv_mode);
        mTvCurMode.setOnClickListener(this);
        mTvCurMode.setVisibility(View.GONE);
        mGridView = findViewById(R.id.view_storage_list_gv_brush);
        // Starts in single choice to match the initial NONE mode.
        mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs the GridView has already toggled the tapped item's check,
                // so in edit modes the count below includes this tap.
                switch (editMode) {
                    case NONE:
                        if (null != shortCutMenuView) {
                            shortCutMenuView.closeSubMenuIfOpened();
                        }

                        if (null != listener) {
                            listener.onSelectStorageItem((File)mStorageAdapter.getItem(position));
                        }
                        break;

                    case DELETE_MODE:
                    case SHARE_MODE:
                        // Example: with 3 files and all 3 checked, check-all becomes checked;
                        // unchecking one gives 2, which unchecks check-all but keeps the mode
                        // button enabled.
                        int checkCount = mGridView.getCheckedItemCount();
                        mTvCurMode.setEnabled(checkCount>0 ? true : false);
                        mCbCheckAll.setChecked(checkCount==mStorageAdapter.getCount() ? true : false);
                        break;
                }
            }
        });

        // The click listener above reads this field only when a tap happens, so assigning it after
        // the listener is set causes no problem.
        mStorageAdapter = new StorageListAdapter();
        mGridView.setAdapter(mStorageAdapter);

        mTvEmpty = findViewById(R.id.view_storage_list_view_empty);

        mProgressBar = findViewById(R.id.view_storage_list_progressbar);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The list is fetched again on every attach, so re-adding the view shows current files.
        requestStorageList();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    private void setEditMode(EditMode mode) {
        editMode = mode;
        switch (mode) {
            case NONE:
                mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
                mCbCheckAll.setChecked(false);
                mViewCheckAll.setVisibility(View.GONE);

                // Clears the multi-select checks before restoring the saved single selection.
                mGridView.clearChoices();
                if (mSelectedPosition != -1){
                    // The list may have shrunk after a delete. Example: a saved position 5 with 3
                    // files left is clamped to 2.
                    if (mSelectedPosition >= mStorageAdapter.getCount()){
                        mSelectedPosition = mStorageAdapter.getCount() - 1;
                    }
                    mGridView.setItemChecked(mSelectedPosition, true);
                }
                // The more button is shown only when there are files to act on.
                mBtnMore.setVisibility(mStorageAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                mTvCurMode.setVisibility(View.GONE);
                break;

            case DELETE_MODE:
            case SHARE_MODE:
                // Saves the current single selection, or -1 if none, before choices are cleared.
                mSelectedPosition = mGridView.getCheckedItemPosition();
                // Clearing before switching to multiple choice keeps the old single selection from
                // counting as a checked item.
                mGridView.clearChoices();
                mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                mViewCheckAll.setVisibility(View.VISIBLE);
                mBtnMore.setVisibility(View.GONE);
                mTvCurMode.setVisibility(View.VISIBLE);
                // Disabled until the first item is checked, so an empty selection cannot be
                // confirmed.
                mTvCurMode.setEnabled(false);
                mTvCurMode.setText(editMode==EditMode.DELETE_MODE ? R.string.delete : R.string.share);
                break;
        }

        // Tells the adapter whether an edit mode is active so its item views can reflect it.
        mStorageAdapter.setEditMode(mode==EditMode.NONE ? false : true);
    }


    @Override
    public void onClick(View v) {
        // Ignores rapid repeat clicks on the same view.
        if (PreventDoubleClickUtil.getInstance().isAvailableClick(v)) {
            int id = v.getId();
            if (id == R.id.view_storage_list_view_check_all) {
                // The whole row toggles the checkbox, so a tap anywhere on it counts.
                mCbCheckAll.toggle();

                if (mCbCheckAll.isChecked()) {
                    for(int i=0; i<mStorageAdapter.getCount(); i++) {
                        mGridView.setItemChecked(i, true);
                    }
                }
                else {
                    // Clearing choices does not redraw item views by itself, so the adapter is
                    // notified to refresh them.
                    mGridView.clearChoices();
                    mStorageAdapter.notifyDataSetChanged();
                }

                int checkCount = mGridView.getCheckedItemCount();
                mTvCurMode.setEnabled(checkCount>0 ? true : false);
            }
            else if (id == R.id.view_storage_list_btn_more) {
                makeMenuListPopup().show();
            }
            else if (id == R.id.view_storage_list_tv_mode) {
                // Delete asks for confirmation first; share starts immediately.
                switch (editMode) {
                    case NONE:break;
                    case DELETE_MODE:
                        AlertPopup popup = new AlertPopup(getContext());
                        popup.setMessage(R.string.confim_delete);
                        popup.setNegativeButton(R.string.no, null);
                        popup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // request delete brush
                                requestDeleteBrush();
                            }
                        });
                        popup.show();
                        break;
                    case SHARE_MODE:
                        shareBrush();
                        break;
                }
            }
        }
    }


    /*********************************************************
     * @retval true : parent don't have to handle back key
     *********************************************************/
    @Override
    public boolean onHandleBackKey() {
        // Returns true only when it leaves an edit mode; in NONE the parent handles the key.
        if (editMode!=EditMode.NONE) {
            setEditMode(EditMode.NONE);

            return true;
        }

        return false;
    }


    private void requestDeleteBrush() {
        ArrayList<File> delFileList = new ArrayList<>();
        // The array can hold false entries for positions that were checked and then unchecked, so
        // only true values are collected.
        SparseBooleanArray checkList = mGridView.getCheckedItemPositions();
        for(int i=0; i<checkList.size(); i++) {
            if (checkList.valueAt(i)) {
                int position = checkList.keyAt(i);
                delFileList.add((File) mStorageAdapter.getItem(position));
            }
        }

        // request delete
        CmdDeleteCustomBrush reqDeleteBrush = new CmdDeleteCustomBrush(getContext());
        reqDeleteBrush.setBrushFiles(delFileList);
        reqDeleteBrush.execute(new IRequestListener() {
            @Override
            public boolean onResponse(AbstractCommand command) {
                // The progress bar is hidden on both success and failure.
                hideLoadingDialog();

                // Result code 0 counts as success: checks are cleared and the list is reloaded,
                // whose response returns the view to NONE. On failure the delete mode and its
                // checks stay in place.
                if (command.getResultCode() == 0) {
                    mGridView.clearChoices();
                    requestStorageList();
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        // Shown after execute; the response callback hides it.
        showLoadingDialog();
    }


    private void shareBrush() {
        ArrayList<Uri> shareFileList = new ArrayList<>();
        SparseBooleanArray checkList = mGridView.getCheckedItemPositions();
        // Each checked file is turned into a URI the receiving app can open.
        for(int i=0; i<checkList.size(); i++) {
            if (checkList.valueAt(i)) {
                int position = checkList.keyAt(i);
                File file = (File)mStorageAdapter.getItem(position);
                Uri fileUri;
                // From API 24 on, content URIs come from FileProvider, and the authority string
                // must match the declared provider. Older versions use plain file URIs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(getContext(),
                            "com.miratia.drawingboard",
                            file);
                } else {
                    fileUri = Uri.fromFile(file);
                }

                shareFileList.add(fileUri);
            }
        }

        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND_MULTIPLE);
        // NEW_TASK lets startActivity work when the context is not an Activity, and the read grant
        // lets the chosen app open the content URIs.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFileList);
        // Every shared file is declared as PNG, whatever it actually is.
        shareIntent.setType("image/png");
        getContext().startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image)));

        // Returns to NONE right after the chooser launches, without waiting for the share to
        // finish.
        setEditMode(EditMode.NONE);
    }


    private void requestStorageList() {
        CmdGetImageFileList req = new CmdGetImageFileList(getContext());
        // Lists files from the "storage" directory with the "STORAGE_" argument as given.
        req.setDirectory("storage", "STORAGE_");
        req.execute(new IRequestListener() {
            @Override
            public boolean onResponse(AbstractCommand command) {
                hideLoadingDialog();

                ResGetImageFileList res = (ResGetImageFileList) command.getResponseData();
                if (null != res) {
                    // After new data arrives, the grid, empty view and more button are switched
                    // together. setEditMode(NONE) then clamps and restores the saved selection
                    // against the new count.
                    mStorageAdapter.setData(res.getBrushFiles());

                    boolean isEmpty = mStorageAdapter.isEmpty();
                    mGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                    mTvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    mBtnMore.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                    setEditMode(EditMode.NONE);
                    return true;
                }
                else {
                    // A null response shows the empty view but leaves the grid and mode as they
                    // were.
                    mTvEmpty.setVisibility(View.VISIBLE);
                    return false;
                }
            }
        });
        showLoadingDialog();
    }


    protected void showLoadingDialog() {
        mProgressBar.setVisibility(View.VISIBLE);
    }


    protected void hideLoadingDialog() {
        mProgressBar.setVisibility(View.GONE);
    }


    private ListPopupWindow makeMenuListPopup() {
        // Builds the popup anew on every more-button click, anchored to that button and aligned to
        // its end edge.
        final ListPopupWindow popupWindow = new ListPopupWindow(getContext());

        int width = getResources().getDimensionPixelOffset(R.dimen.x300);
        popupWindow.setWidth(width);

        int verticalOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.m_x20);
        popupWindow.setVerticalOffset(verticalOffset);

        int horizontalOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.m_x7);
        popupWindow.setHorizontalOffset(horizontalOffset);

        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);

        popupWindow.setAnchorView(mBtnMore);

        popupWindow.setModal(true);

        popupWindow.setDropDownGravity(Gravity.END);

        popupWindow.setAdapter(new MenuListAdapter(getContext()));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These positions follow MenuListAdapter's order: 0 is delete and 1 is share.
                switch (position) {
                    case 0:
                        setEditMode(EditMode.DELETE_MODE);
                        break;
                    case 1:
                        setEditMode(EditMode.SHARE_MODE);
                        break;
                }

                // Dismissed after any row tap, including positions that match neither case.
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }


    private static class MenuListAdapter extends BaseAdapter {
        /**
         * Filled once in the constructor with the delete and share labels; their order sets the
         * positions handled in makeMenuListPopup.
         */
        private final ArrayList<String> mMenuList = new ArrayList<>();

        public MenuListAdapter(Context context) {
            // register menu items
            mMenuList.add(context.getResources().getString(R.string.delete));
            mMenuList.add(context.getResources().getString(R.string.share));
        }

        @Override
        public int getCount() {
            if (mMenuList == null) {
                return 0;
            }

            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is. Only a newly created TextView gets its padding and
            // its text size in pixels, and both cases then receive the row label.
            TextView tvItem = (TextView)convertView;
            if (null == tvItem) {
                tvItem = new TextView(parent.getContext());
                convertView = tvItem;

                Resources res = parent.getContext().getResources();
                int padding = res.getDimensionPixelOffset(R.dimen.x20);
                convertView.setPadding(padding, padding, padding, padding);

                ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.y45));
            }

            tvItem.setText(mMenuList.get(position));
            return convertView;
        }
    }
}
