/*
 * Keeps a sorted copy of the work files for a RecyclerView and binds each one to a
 * WorkListItemView, inflating a grid cell or a linear row depending on the grid manager's span
 * count. The sort key is the order type in mOrder, read from shared preferences at construction
 * and written back by setOrder. reArrange re-sorts and refreshes every row when the list is
 * replaced, an item is copied, the order changes, or a name changes under name ordering.
 * removeData, renamedItem, copiedItem and reload do nothing until setWorkItemList has created the
 * backing list.
 */
package com.miratia.drawingboard.menu.worklist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.menu.worklist.widget.WorkListItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WorkItemListAdapter extends RecyclerView.Adapter<WorkListItemView> {
    private final Context mContext;
    private ArrayList<FileItem> mWorkItemList;
    private final GridLayoutManager mGridLayoutManager;
    private final WorkListItemView.OnWorkItemListActionListener mOnDeleteWorkItemListener;
    private int mOrder;

    public WorkItemListAdapter(Context context, GridLayoutManager gridLayoutManager,
                               WorkListItemView.OnWorkItemListActionListener onDeleteWorkItemListener) {
        super();
        mContext = context;
        mGridLayoutManager = gridLayoutManager;
        mOnDeleteWorkItemListener = onDeleteWorkItemListener;
        // The default -1 matches no case in reArrange, so when nothing is stored the list is
        // sorted newest first.
        mOrder = SharedPreferencesManager.getsInstance(context).getIntValue("PREF_KEY_FILE_LIST_ORDER_TYPE", -1);
    }

    private enum ViewType {
        GRID,
        LINEAR;
    }

    @Override
    public WorkListItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == ViewType.GRID.ordinal() ?
                        R.layout.item_work_list : R.layout.item_work_list_linear, parent, false);
        return new WorkListItemView(view, mOnDeleteWorkItemListener);
    }

    @Override
    public void onBindViewHolder(WorkListItemView viewHolder, int position) {
        viewHolder.setData(mWorkItemList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: a span count of 1 selects the linear row layout, and
        // any other count selects the grid cell.
        return (mGridLayoutManager.getSpanCount() == 1 ? ViewType.LINEAR : ViewType.GRID).ordinal();
    }

    @Override
    public int getItemCount() {
        return mWorkItemList == null ? 0 : mWorkItemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list are
     * not seen here; workItemList must be non-null for addAll.
     */
    public void setWorkItemList(ArrayList<FileItem> workItemList) {
        if (mWorkItemList == null) {
            mWorkItemList = new ArrayList<>();
        }
        mWorkItemList.clear();
        mWorkItemList.addAll(workItemList);
        reArrange();
    }

    public void removeData(int id) {
        if (mWorkItemList != null) {
            for (int i = 0; i < mWorkItemList.size(); i++) {
                FileItem item = mWorkItemList.get(i);
                if (item.getId() == id) {
                    // Only the first item with a matching id is removed, and the break stops the
                    // loop from reading past the shifted indices.
                    mWorkItemList.remove(item);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    public void renamedItem(FileItem info) {
        if (mWorkItemList != null) {
            int index = mWorkItemList.indexOf(info);
            // order type 2 sorts by name, so a rename may move the item
            if (mOrder != 2) {
                notifyItemChanged(index);
            }
            else {
                reArrange();
            }

        }
    }

    public void copiedItem(FileItem info) {
        if (mWorkItemList != null) {
            // The copy is appended and then re-sorted, so it lands at its sorted place rather than
            // staying at the end.
            mWorkItemList.add(info);
            reArrange();
        }
    }

    public void reload(FileItem info) {
        if (mWorkItemList != null) {
            notifyItemChanged(mWorkItemList.indexOf(info));
        }
    }

    public void setOrder(int orderType) {
        // When there is no list yet, the new order is neither applied nor saved to preferences.
        if (mWorkItemList == null || mOrder == orderType) return;

        mOrder = orderType;

        SharedPreferencesManager.getsInstance(mContext).setIntValue(
                "PREF_KEY_FILE_LIST_ORDER_TYPE", orderType);
        reArrange();
    }

    private void reArrange() {
        if (mWorkItemList == null) return;

        // Collections.sort is stable, so items with equal keys keep their previous relative order.
        // With times 100, 300 and 200, order 1 gives 100, 200, 300 and the default gives 300, 200,
        // 100. Name order uses String.compareTo, which is case-sensitive, so "Zebra" sorts before
        // "apple".
        Collections.sort(mWorkItemList, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem item1, FileItem item2) {
                // 1: oldest first, 2: by name, otherwise newest first
                switch (mOrder) {
                    case 1:
                        return Long.compare(item1.getTime(), item2.getTime());
                    case 2:
                        return item1.getName().compareTo(item2.getName());
                    default:
                        return Long.compare(item2.getTime(), item1.getTime());
                }
            }
        });
        // Rows are refreshed in place rather than animated as moves, because the sort does not
        // track where each item went.
        notifyItemRangeChanged(0, getItemCount());
    }
}
