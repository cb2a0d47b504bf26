/*
 * Shows a fixed set of brush types as single-select buttons in a RecyclerView. The constructor
 * builds one PenData per entry of sBrushTypes in array order, so adapter positions match array
 * indexes. A tap in a holder, or a call to selectItem, checks one PenData and clears the others.
 * It then reports the position through the click listener and rebinds all rows, so each button's
 * selected state follows its data. A small label is shown only for two of the brush types.
 */
package com.miratia.drawingboard.menu.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.palette.Palette.BRUSH_TYPE;
import com.miratia.drawingboard.menu.main.listener.RecyclerItemClickListener;

import java.util.ArrayList;

public class PenListAdapter extends RecyclerView.Adapter<PenListAdapter.RecyclerButtonHolder> {

    private final ArrayList<PenData> mPenDataList;
    private final RecyclerItemClickListener mRecyclerItemClickListener;


    public class RecyclerButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final ImageView mButton;
		private final TextView mTvUp;
		/**
		 * Position and data are cached at bind time and read by onClick, so they reflect the last
		 * bind.
		 */
		private int mPosition;
		private PenData mData;

		RecyclerButtonHolder(View itemView) {
			super(itemView);

			mButton = (ImageView) itemView.findViewById(R.id.item_pen_list_image_view);
			mButton.setOnClickListener(this);

			mTvUp = (TextView)itemView.findViewById(R.id.item_pen_list_tv_up);
		}

		@Override
		public void onClick(View v) {

			// 이미 선택되면 아무것도 하지 않도록 처리한다.
			for (PenData data : mPenDataList) {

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

			// A full rebind is needed so the previously checked row also redraws as unselected.
			notifyDataSetChanged();
		}

		public void setData(PenData penData, int position) {

		    mData = penData;
            mButton.setBackgroundResource(penData.mBackgroundResId);
            mPosition = position;
            mButton.setSelected(penData.mIsChecked);
            // The label is visible only for these two brush types and hidden for all others.
            mTvUp.setVisibility(penData.getBrushType()==BRUSH_TYPE.TYPE_CALLIGRAPHY_VELOCITY ||
                                        penData.getBrushType()==BRUSH_TYPE.TYPE_AIR_BRUSH_V2 ? View.VISIBLE:View.GONE);

		}
	}

    public PenListAdapter(RecyclerItemClickListener recyclerItemClickListener) {
        this.mRecyclerItemClickListener = recyclerItemClickListener;
        mPenDataList = new ArrayList<>();

        // The array order fixes both the on-screen order and the position of each brush type.
        for (BRUSH_TYPE brushType : sBrushTypes)
        {
            PenData data = new PenData();
            data.mBrushType = brushType;
            // The button's icon comes from the brush type itself.
            data.mBackgroundResId = brushType.getIconResId();
            mPenDataList.add(data);
        }
    }

    @Override
    public RecyclerButtonHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_pen_list, viewGroup, false);
        return new RecyclerButtonHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerButtonHolder buttonHolder, int i) {
        buttonHolder.setData(mPenDataList.get(i), i);
    }

    @Override
    public int getItemCount() {
        return mPenDataList == null ? 0:mPenDataList.size();
    }

    public PenData getItem(int position){
	    return mPenDataList.get(position);
    }

    /**
     * Unlike a tap, this reports the position even when the type was already checked. If the type
     * is not in the list, every item ends up unchecked and the listener is not called.
     */
    public void selectItem(BRUSH_TYPE brushType) {

		for (int i = 0; i< mPenDataList.size(); i++) {

			PenData data = mPenDataList.get(i);

			if (data.mBrushType == brushType) {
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

	/**
	 * Each entry becomes one button, in this order.
	 */
	public static final BRUSH_TYPE sBrushTypes [] =
			{
					BRUSH_TYPE.TYPE_BALLPEN,
					BRUSH_TYPE.TYPE_BALLPEN_FILL,
					BRUSH_TYPE.TYPE_PENCIL,
					BRUSH_TYPE.TYPE_PAINT_BRUSH,
					BRUSH_TYPE.TYPE_PAINT_HIGHLIGHTER,
					BRUSH_TYPE.TYPE_CALLIGRAPHY,
					BRUSH_TYPE.TYPE_AIR_BRUSH,
					BRUSH_TYPE.TYPE_FILL_COLOR,
					BRUSH_TYPE.TYPE_GRADIENT,
					BRUSH_TYPE.TYPE_CALLIGRAPHY_VELOCITY,
					BRUSH_TYPE.TYPE_AIR_BRUSH_V2,
					BRUSH_TYPE.TYPE_NEON,
					BRUSH_TYPE.TYPE_GALAXY,
					BRUSH_TYPE.TYPE_RAINBOW,
					BRUSH_TYPE.TYPE_WATERCOLOR,
					BRUSH_TYPE.TYPE_LINEAR_RAINBOW,
					BRUSH_TYPE.TYPE_STAMP,
					BRUSH_TYPE.TYPE_BALLPEN_BLUR,
					BRUSH_TYPE.TYPE_BALLPEN_OUTLINE,
					BRUSH_TYPE.TYPE_MOSAIC,
					BRUSH_TYPE.TYPE_BLUR,
					BRUSH_TYPE.TYPE_DASH_PEN,
					BRUSH_TYPE.TYPE_NEIGHBOR,
					BRUSH_TYPE.TYPE_FOUNTAIN_PEN
			};

    /**
     * Per-button state that the adapter and holders share. mIsChecked is written by onClick and
     * selectItem and read at bind time.
     */
    public static class PenData {
        protected int mBackgroundResId;
        protected BRUSH_TYPE mBrushType;
		protected boolean mIsChecked;

		public BRUSH_TYPE getBrushType() {
			return mBrushType;
		}
	}
}
