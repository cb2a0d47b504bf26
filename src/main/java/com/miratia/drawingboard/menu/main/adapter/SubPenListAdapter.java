/*
 * Shows icons, given as resource ids, as single-select buttons in a RecyclerView. setData replaces
 * all items with fresh unchecked SubPenData, which drops any earlier selection. A tap in a holder
 * or a call to selectItem checks one item, clears the rest, reports the position and rebinds.
 * getSelectedItemPosition reads the current choice back.
 */
package com.miratia.drawingboard.menu.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.menu.main.listener.RecyclerItemClickListener;

import java.util.ArrayList;

public class SubPenListAdapter extends RecyclerView.Adapter<SubPenListAdapter.RecyclerButtonHolder> {

    /**
     * This stays null until the first setData; getItemCount reports 0 meanwhile.
     */
    private ArrayList<SubPenData> mSubPenDataList;
    private final RecyclerItemClickListener mRecyclerItemClickListener;

    public class RecyclerButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final ImageView mButton;
		private int mPosition;
		private SubPenData mData;

		RecyclerButtonHolder(View itemView) {
			super(itemView);

			mButton = (ImageView) itemView.findViewById(R.id.item_sub_pen_list_image_view);
			mButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			// 이미 선택되면 아무것도 하지 않도록 처리한다.
			for (SubPenData data : mSubPenDataList) {

				if (data == mData) {
					if (!data.mIsChecked) {
						data.mIsChecked = true;
					} else {
						return;
					}
				} else {
					data.mIsChecked = false;
				}
			}

			if (mRecyclerItemClickListener != null) {
				// The listener receives the position cached at bind time.
				mRecyclerItemClickListener.onItemClick(mPosition);
			}

			// A full rebind is needed so the previously checked row redraws as unselected.
			notifyDataSetChanged();
		}

		public void setData(SubPenData data, int position) {

		    mData = data;
            mButton.setImageResource(data.mResId);
            mPosition = position;
            mButton.setSelected(data.mIsChecked);
		}
	}

    public SubPenListAdapter(RecyclerItemClickListener recyclerItemClickListener) {
        this.mRecyclerItemClickListener = recyclerItemClickListener;
    }

    @Override
    public RecyclerButtonHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_sub_pen_list, viewGroup, false);
        return new RecyclerButtonHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerButtonHolder buttonHolder, int i) {
        buttonHolder.setData(mSubPenDataList.get(i), i);
    }

    @Override
    public int getItemCount() {
        return mSubPenDataList == null ? 0: mSubPenDataList.size();
    }

    public SubPenData getItem(int position){
	    return mSubPenDataList.get(position);
    }

    public int getSelectedItemPosition() {

        // Returns the first checked index, or -1 when none is checked, as right after setData.
        for (int i = 0; i < mSubPenDataList.size(); i++) {
            if (mSubPenDataList.get(i).mIsChecked) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A position outside the list, such as -1, clears every item and calls no listener, but still
     * rebinds.
     */
    public void selectItem(int position) {

	    if (mSubPenDataList == null) {
	        return;
        }

		for (int i = 0; i < mSubPenDataList.size(); i++) {

			SubPenData data = mSubPenDataList.get(i);

			if (i == position) {
				data.mIsChecked = true;
				if (mRecyclerItemClickListener != null) {
					mRecyclerItemClickListener.onItemClick(i);
				}
			} else {
				data.mIsChecked = false;
			}
		}

		notifyDataSetChanged();
	}

    public void setData(int[] resIds) {

	    // The list is created once and then cleared and refilled. A null resIds leaves it empty.
	    if (mSubPenDataList == null) {
	        mSubPenDataList = new ArrayList<>();
        }

        mSubPenDataList.clear();
	    if (resIds != null) {
            for (int resId : resIds) {
                mSubPenDataList.add(new SubPenData(resId));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * mResId is the image shown on the button; mIsChecked marks the single selected item.
     */
    public static class SubPenData {
        protected int mResId;
		protected boolean mIsChecked;

        SubPenData(int resId) {
            mResId = resId;
        }
	}
}
