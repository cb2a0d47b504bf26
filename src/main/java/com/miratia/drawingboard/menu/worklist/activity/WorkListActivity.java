/*
 * Lists the saved drawings and lets the user open, delete, copy, rename or lock each one. onCreate
 * restores the saved sort order and layout mode, builds the RecyclerView and banner ad, then
 * requests the file list; the result returns to onResponse. Delete and copy results also return to
 * onResponse, while the lock command uses its own listener. Item actions arrive through the
 * OnWorkItemListActionListener callbacks. Each successful delete, rename or lock change is sent as
 * a local broadcast carrying the file id, and picking a file finishes the activity with that id as
 * its result.
 */
package com.miratia.drawingboard.menu.worklist.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.BaseActivity;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.command.request.CmdCopyFileItem;
import com.miratia.drawingboard.library.data.command.request.CmdDeleteFileItem;
import com.miratia.drawingboard.library.data.command.request.CmdGetFileItemList;
import com.miratia.drawingboard.library.data.command.request.CmdLockFileItem;
import com.miratia.drawingboard.library.data.command.response.ResCopyFileItem;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemList;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.activity.CopyrightActivity;
import com.miratia.drawingboard.menu.main.activity.LicenseActivity;
import com.miratia.drawingboard.menu.worklist.adapter.WorkItemListAdapter;
import com.miratia.drawingboard.menu.worklist.popup.RenameFilePopup;
import com.miratia.drawingboard.menu.worklist.widget.WorkListItemView;

import java.util.ArrayList;

public class WorkListActivity extends BaseActivity implements View.OnClickListener
        , IRequestListener, WorkListItemView.OnWorkItemListActionListener {

    /**
     * All three broadcast actions put the file id under EXTRA_FILE_ID, and rename and lock add the
     * new name or lock state.
     */
    public static final String ACTION_DELETED_FILE = "ACTION_DELETED_FILE";
    public static final String EXTRA_FILE_ID = "EXTRA_DELETED_FILE_ID";
    public static final String ACTION_RENAMED_FILE = "ACTION_RENAMED_FILE";
    public static final String EXTRA_RESULT_RENAMED_FILENAME = "EXTRA_RESULT_RENAMED_FILENAME";
    public static final String EXTRA_RESULT_WORK_ITEM_ID = "EXTRA_RESULT_WORK_ITEM_ID";
    public static final String ACTION_CHANGED_FILE_LOCK = "ACTION_CHANGED_FILE_LOCK";
    public static final String EXTRA_RESULT_IS_LOCKED = "EXTRA_RESULT_IS_LOCKED";

    private RecyclerView mListView;
    private WorkItemListAdapter mListAdapter;
    private AdView mAdView;
    private View mViewEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_work_list);

        findViewById(R.id.activity_work_list_btn_back).setOnClickListener(this);
        findViewById(R.id.activity_work_list_btn_info).setOnClickListener(this);

        ImageButton changeModeButton = findViewById(R.id.activity_work_list_btn_change_mode);
        changeModeButton.setOnClickListener(this);

        // This is a saved position in the order_type array. -1 means nothing is stored yet, and
        // then the spinner keeps its first entry.
        int orderType = SharedPreferencesManager.getsInstance(this).getIntValue("PREF_KEY_FILE_LIST_ORDER_TYPE", -1);

        AppCompatSpinner spinnerOrder = findViewById(R.id.activity_work_list_spinner_order);
        spinnerOrder.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.order_type)));
        if(orderType != -1) {
            spinnerOrder.setSelection(orderType);
        }

        spinnerOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the order_type array and goes straight to the adapter.
                // Spinner selection callbacks arrive after layout, by which time onCreate has
                // assigned mListAdapter.
                mListAdapter.setOrder(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mViewEmpty = findViewById(R.id.activity_work_list_empty_view);

        mListView = findViewById(R.id.activity_work_list_list_view);

        boolean isLinearLayout = SharedPreferencesManager.getsInstance(this).getBooleanValue("PREF_KEY_FILE_LIST_LINEAR_MODE", false);

        changeModeButton.setSelected(isLinearLayout);

        int orientation = getResources().getConfiguration().orientation;

        // Linear mode is a one-column grid; otherwise portrait uses 2 columns and landscape 3.
        int spanCount;
        if(isLinearLayout) {
            spanCount = 1;
        } else {
            spanCount = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 3;
        }

        // One GridLayoutManager serves both modes, so switching modes only changes its span count.
        // The adapter receives this same manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        mListView.setLayoutManager(gridLayoutManager);

        mListAdapter = new WorkItemListAdapter(this, gridLayoutManager, this);
        mListView.setAdapter(mListAdapter);

        FrameLayout frameLayout = findViewById(R.id.activity_work_list_fl_adview);

        mAdView = new AdView(this);
        mAdView.setAdSize(EtcUtils.getAdSize(this, getWindowManager()));
        mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Load failures, including Error subclasses, are printed and ignored so a broken ad setup
        // does not stop the screen from opening.
        try {
            mAdView.loadAd(adRequest);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        frameLayout.addView(mAdView);
        // The banner stays hidden until onAdLoaded shows it, so a failed load leaves no empty ad
        // area.
        mAdView.setVisibility(View.GONE);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        requestFileList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mAdView != null) {
            mAdView.destroyDrawingCache();
            mAdView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if(id == R.id.activity_work_list_btn_back) {
            finish();
        } else if(id == R.id.activity_work_list_btn_info) {
            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());

            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                final String versionName = info.versionName;

                // The item at index 3 of the inflated menu gets the installed version name in its
                // title. If the package lookup fails, the title stays as inflated.
                popupMenu.getMenu().getItem(3).setTitle("App Ver(" + versionName + ")");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    int itemId = item.getItemId();
                    if(itemId == R.id.action_licence) {
                        final Intent intent = new Intent(WorkListActivity.this, LicenseActivity.class);

                        startActivity(intent);
                    } else if(itemId == R.id.action_privacy) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy"));
                            startActivity(intent);
                        } catch (SecurityException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if(itemId == R.id.action_copyright) {
                        final Intent intent = new Intent(WorkListActivity.this, CopyrightActivity.class);

                        startActivity(intent);
                    }

                    // Every click is reported as handled, including ids not matched above.
                    return true;
                }
            });

            popupMenu.show();
        } else if(id == R.id.activity_work_list_btn_change_mode) {
            // The button's selected state doubles as the stored linear-mode flag, so it is flipped
            // before it is saved.
            v.setSelected(!v.isSelected());

            SharedPreferencesManager.getsInstance(this).setBooleanValue("PREF_KEY_FILE_LIST_LINEAR_MODE", v.isSelected());

            GridLayoutManager layoutManager = (GridLayoutManager) mListView.getLayoutManager();
            if(layoutManager != null) {
                // Switches between one column and the orientation's grid width (2 in portrait, 3
                // in landscape), using the same rule as onCreate.
                if(layoutManager.getSpanCount() == 1) {
                    layoutManager.setSpanCount((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 3);
                } else {
                    layoutManager.setSpanCount(1);
                }

                // Rebinds every item so each view is laid out again for the new column count.
                mListAdapter.notifyItemRangeChanged(0, mListAdapter.getItemCount());
            }
        }
    }

    @Override
    public boolean onResponse(AbstractCommand command) {
        if(command.getCommandId() == CommandDefinition.COMMAND_ID.CMD_GET_FILE_ITEM_LIST) {
            // The empty view is shown first and hidden only when a non-empty list arrives. A
            // non-zero result code, a null response or an empty list all leave it showing.
            showEmptyView(true);

            if(command.getResultCode() == 0) {
                ResGetFileItemList commandResponse = (ResGetFileItemList) command.getResponseData();
                if(commandResponse != null) {
                    ArrayList<FileItem> workItemList = (ArrayList<FileItem>) commandResponse.getFileItemList();
                    if(workItemList != null && !workItemList.isEmpty()) {
                        showEmptyView(false);
                        mListAdapter.setWorkItemList(workItemList);
                    }
                }
            }

        } else if(command.getCommandId() == CommandDefinition.COMMAND_ID.CMD_DEL_FILE_ITEM) {

            if(command.getResultCode() == 0) {
                // The deleted id is read from the command object that was sent.
                final int id = ((CmdDeleteFileItem)command).getId();
                mListAdapter.removeData(id);
                // Removing the last item switches to the empty view.
                if(mListAdapter.getItemCount() == 0) {
                    showEmptyView(true);
                }

                Intent intent = new Intent(ACTION_DELETED_FILE);
                intent.putExtra(EXTRA_FILE_ID, id);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if(command.getCommandId() == CommandDefinition.COMMAND_ID.CMD_COPY_FILE_ITEM) {
            // Closes the loading dialog opened in onCopyWorkItem, whether or not the copy
            // succeeded.
            hideLoadingDialog();

            if(command.getResultCode() == 0) {
                ResCopyFileItem responseData = (ResCopyFileItem) command.getResponseData();
                if(responseData != null) {
                    final FileItem fileItem = responseData.getFileItem();
                    mListAdapter.copiedItem(fileItem);
                }
            }
        }

        return true;
    }

    @Override
    public void onClickItem(FileItem item) {
        Intent intent = new Intent();
        // The chosen file's id goes back to the calling activity with RESULT_OK.
        intent.putExtra(EXTRA_RESULT_WORK_ITEM_ID, item.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDeleteWorkItem(final FileItem item) {
        AlertPopup alertPopup = new AlertPopup(this);
        alertPopup.setMessage(String.format(getString(R.string.do_you_delete_file), item.getName()));
        alertPopup.setNegativeButton(R.string.no, null);
        alertPopup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The lock check runs only after the user confirms. A locked file therefore still
                // gets the prompt, then a toast instead of a delete command.
                if (item.isLocked()) {
                    ToastManager.getInstance(WorkListActivity.this).show(R.string.locking_status);
                } else {
                    CmdDeleteFileItem cmdDeleteFileItem = new CmdDeleteFileItem(WorkListActivity.this);
                    cmdDeleteFileItem.setId(item.getId());
                    cmdDeleteFileItem.execute(WorkListActivity.this);
                }
            }
        });
        alertPopup.show();
    }

    @Override
    public void onRenameWorkItem(FileItem item) {
        RenameFilePopup popup = new RenameFilePopup(this, item,
                new RenameFilePopup.OnRenameFileListener() {
                    @Override
                    public void onRenamedFile(FileItem item) {
                        // The rename popup calls this once the rename is done. The adapter row and
                        // broadcast listeners then get the item's new name.
                        mListAdapter.renamedItem(item);

                        Intent intent = new Intent(ACTION_RENAMED_FILE);
                        intent.putExtra(EXTRA_FILE_ID, item.getId());
                        intent.putExtra(EXTRA_RESULT_RENAMED_FILENAME, item.getName());
                        LocalBroadcastManager.getInstance(WorkListActivity.this).sendBroadcast(intent);
                    }
                });

        popup.show();
    }

    @Override
    public void onCopyWorkItem(final FileItem item) {
        AlertPopup alertPopup = new AlertPopup(this);
        alertPopup.setMessage(String.format(getString(R.string.do_you_copy_file), item.getName()));
        alertPopup.setNegativeButton(R.string.no, null);
        alertPopup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CmdCopyFileItem cmdCopyFileItem = new CmdCopyFileItem(WorkListActivity.this);
                cmdCopyFileItem.setId(item.getId());
                cmdCopyFileItem.execute(WorkListActivity.this);
                // This loading dialog stays up until onResponse receives the CMD_COPY_FILE_ITEM
                // result.
                showLoadingDialog(null);
            }
        });
        alertPopup.show();
    }

    @Override
    public void onLockWorkItem(final FileItem item) {
        // Requests the opposite of the current lock state. The item itself changes only on a zero
        // result code, so a failed request leaves the list as it was.
        CmdLockFileItem cmdCopyFileItem = new CmdLockFileItem(this);
        cmdCopyFileItem.setId(item.getId());
        cmdCopyFileItem.setLock(!item.isLocked());
        cmdCopyFileItem.execute(new IRequestListener() {
            @Override
            public boolean onResponse(AbstractCommand command) {
                // This response goes to the inline listener rather than onResponse, and it closes
                // the dialog opened just after execute.
                hideLoadingDialog();

                if(command.getResultCode() == 0) {
                    // Flips the local item to match the stored state, then refreshes its row
                    // before broadcasting the new state.
                    item.setLocked(!item.isLocked());
                    mListAdapter.reload(item);

                    Intent intent = new Intent(ACTION_CHANGED_FILE_LOCK);
                    intent.putExtra(EXTRA_FILE_ID, item.getId());
                    intent.putExtra(EXTRA_RESULT_IS_LOCKED, item.isLocked());
                    LocalBroadcastManager.getInstance(WorkListActivity.this).sendBroadcast(intent);
                }

                return true;
            }
        });
        showLoadingDialog(cmdCopyFileItem);
    }

    private void showEmptyView(boolean show) {
        // Exactly one of the empty view and the list is visible at a time.
        mViewEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        mListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void requestFileList() {
        CmdGetFileItemList command = new CmdGetFileItemList(this);
        command.setIncludeTempData(false);
        // The result arrives in onResponse under CMD_GET_FILE_ITEM_LIST.
        command.execute(this);
    }
}
