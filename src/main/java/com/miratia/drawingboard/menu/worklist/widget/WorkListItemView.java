/*
 * Holds one work-file row or grid cell. setData fills the title, formatted time, pixel size,
 * thumbnail and lock icon from a FileItem and keeps that item for later clicks. A tap on the row
 * reports the item through OnWorkItemListActionListener. The more button opens a ListPopupWindow
 * whose four entries come from MenuListAdapter and map by position to delete, rename, copy and
 * lock. Both paths use the same listener and pass whichever item setData last bound.
 */
package com.miratia.drawingboard.menu.worklist.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.StringUtil;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class WorkListItemView extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnWorkItemListActionListener {
        void onClickItem(FileItem workItem);
        void onDeleteWorkItem(FileItem workItem);
        void onRenameWorkItem(FileItem workItem);
        void onCopyWorkItem(FileItem workItem);
        void onLockWorkItem(FileItem workItem);
    }

    private FileItem mMetaFileInfo;
    private OnWorkItemListActionListener mOnWorkItemListActionListener;

    private Context mContext;
    private final ImageView mImageView;
    private final TextView mTvTitle;
    private final TextView mTvDate;
    private final TextView mTvSize;
    private final View mIcLock;
    private final ImageButton mBtnMore;

    /**
     * The listener may be null, and each callback checks it before use.
     */
    public WorkListItemView(View itemView, OnWorkItemListActionListener listener) {
        super(itemView);
        mOnWorkItemListActionListener = listener;
        mContext = itemView.getContext();
        itemView.setOnClickListener(this);
        mImageView = itemView.findViewById(R.id.item_work_list_image_view);
        mTvTitle = itemView.findViewById(R.id.item_work_list_tv_title);
        mTvDate = itemView.findViewById(R.id.item_work_list_tv_date);
        mTvSize = itemView.findViewById(R.id.item_work_list_tv_size);
        mBtnMore = itemView.findViewById(R.id.item_work_list_btn_more);
        mBtnMore.setOnClickListener(this);
        mIcLock = itemView.findViewById(R.id.item_work_list_ic_lock);
    }

    public void setData(FileItem metaFileInfo) {
        mMetaFileInfo = metaFileInfo;
        mTvTitle.setText(mMetaFileInfo.getName());
        mTvDate.setText(StringUtil.getFormattedString(mMetaFileInfo.getTime(), "yyyy.MM.dd HH:mm"));
        // The size text is shown only when both dimensions are positive; for example, 1920 and
        // 1080 give "(1920x1080px)". Otherwise the view is hidden and its text cleared, so a
        // recycled holder shows no stale size.
        if (mMetaFileInfo.getWidth() > 0 && mMetaFileInfo.getHeight() > 0) {
            mTvSize.setVisibility(View.VISIBLE);
            mTvSize.setText(String.format(Locale.getDefault(), "(%dx%dpx)",
                    mMetaFileInfo.getWidth(), mMetaFileInfo.getHeight()));
        }
        else {
            mTvSize.setVisibility(View.GONE);
            mTvSize.setText("");
        }
        String thumbnailPath = mMetaFileInfo.getThumbnailPath();
        if (thumbnailPath != null) {
            // Skipping both the memory and disk caches makes Glide read the thumbnail file on
            // every bind, so a thumbnail rewritten at the same path appears at once.
            Glide.with(mImageView.getContext().getApplicationContext())
                    .load(new File(thumbnailPath))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mImageView);
        } else {
            // Clearing cancels any earlier load into this recycled view, so a late result for the
            // previous item cannot land on a row that has no thumbnail.
            Glide.with(mImageView.getContext().getApplicationContext()).clear(mImageView);
            mImageView.setImageDrawable(null);
        }
        mIcLock.setVisibility(mMetaFileInfo.isLocked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The holder is the click listener for both the row and the more button, so the source
        // view decides the action.
        if (v == itemView) {
            if (mOnWorkItemListActionListener != null) {
                mOnWorkItemListActionListener.onClickItem(mMetaFileInfo);
            }
        }
        else if (v.getId() == R.id.item_work_list_btn_more) {
            makeMenuListPopup().show();
        }
    }

    private ListPopupWindow makeMenuListPopup() {
        final ListPopupWindow popupWindow = new ListPopupWindow(mContext);
        popupWindow.setWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.x300));
        popupWindow.setVerticalOffset(mContext.getResources().getDimensionPixelOffset(R.dimen.m_x20));
        popupWindow.setHorizontalOffset(mContext.getResources().getDimensionPixelOffset(R.dimen.m_x7));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnchorView(mBtnMore);
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.END);

        // The menu is rebuilt each time it opens, so the last entry reads lock or unlock according
        // to the item's current state.
        MenuListAdapter adapter = new MenuListAdapter(mContext, mMetaFileInfo.isLocked());
        popupWindow.setAdapter(adapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnWorkItemListActionListener != null) {
                    // These positions must match the order in which MenuListAdapter adds its
                    // entries; the last entry calls onLockWorkItem whether it reads lock or
                    // unlock.
                    switch (position) {
                        case 0:
                            mOnWorkItemListActionListener.onDeleteWorkItem(mMetaFileInfo);
                            break;
                        case 1:
                            mOnWorkItemListActionListener.onRenameWorkItem(mMetaFileInfo);
                            break;
                        case 2:
                            mOnWorkItemListActionListener.onCopyWorkItem(mMetaFileInfo);
                            break;
                        case 3:
                            mOnWorkItemListActionListener.onLockWorkItem(mMetaFileInfo);
                            break;
                        default:
                            break;
                    }
                }
                // The popup closes after any selection, even when no listener is set.
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Supplies the popup's four labels as plain text views built in code.
     */
    private static class MenuListAdapter extends BaseAdapter {
        private ArrayList<String> mMenuList;

        public MenuListAdapter(Context context, boolean locked) {
            super();
            mMenuList = new ArrayList<>();
            mMenuList.add(context.getResources().getString(R.string.delete));
            mMenuList.add(context.getResources().getString(R.string.rename));
            mMenuList.add(context.getResources().getString(R.string.copy));
            // Only the label of the fourth entry depends on the lock state; its position stays 3,
            // so it still reaches the lock callback.
            mMenuList.add(context.getResources().getString(locked ? R.string.unlock : R.string.lock));
        }

        @Override
        public int getCount() {
            return mMenuList == null ? 0 : mMenuList.size();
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
            TextView textView;
            // A new TextView gets its padding and pixel text size from dimension resources only
            // when no view is recycled; a recycled view already has them and only has its text
            // replaced.
            if (convertView == null) {
                textView = new TextView(parent.getContext());
                convertView = textView;

                Resources res = parent.getContext().getResources();
                int padding = res.getDimensionPixelOffset(R.dimen.x20);
                convertView.setPadding(padding, padding, padding, padding);
                textView = (TextView) convertView;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.y45));
            }
            else {
                textView = (TextView) convertView;
            }
            textView.setText(mMenuList.get(position));

            return convertView;
        }
    }
}
