/*
 * Binds a list of Layer objects to LayerListItemView rows and animates rows while a drag reorders
 * them. reArrangeData records a from and a to position and rebinds. While both are set, the row at
 * the from position slides into place from one row height away and the row at the to position is
 * hidden. doneReArrangeData resets both to -1, which makes every row visible again. Each new row
 * gets the shared listener and DragController once, when it is created.
 */
package com.miratia.drawingboard.menu.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;

import com.miratia.drawingboard.library.common.drag.DragController;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.menu.main.widget.LayerListItemView;

import java.util.ArrayList;

public class LayerListAdapter extends BaseAdapter {

	/**
	 * A value of -1 in either field means no reorder is in progress; getView applies drag visuals
	 * only when both are set.
	 */
	private int mFromPosition = -1, mToPosition = -1;
	private ArrayList<Layer> mLayerList;

	private final LayerListItemView.OnActionLayerItemListener mOnActionLayerItemListener;
	private final DragController mDragController;

	public LayerListAdapter(LayerListItemView.OnActionLayerItemListener OnActionLayerItemListener,
							DragController dragController) {
		this.mOnActionLayerItemListener = OnActionLayerItemListener;
		this.mDragController = dragController;
	}

	@Override
	public int getCount() {
		return mLayerList==null?0:mLayerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLayerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = new LayerListItemView(parent.getContext(), mOnActionLayerItemListener);
			((LayerListItemView)convertView).setDragController(mDragController);
		}

		if (mFromPosition != -1 && mToPosition != -1) {
			if (position == mFromPosition) {
				convertView.setVisibility(View.VISIBLE);

				ViewPropertyAnimator viewPropertyAnimator = convertView.animate();
				// Cancelling first stops any animation still running on a recycled view before the
				// new start offset is written.
				viewPropertyAnimator.cancel();
				// Example: a move from 2 to 5 starts the row one height below and slides it up to
				// 0. A move from 5 to 2 starts it one height above.
				convertView.setTranslationY((mFromPosition < mToPosition ? convertView.getHeight() : -convertView.getHeight()));
				viewPropertyAnimator.setDuration(80);
				viewPropertyAnimator.setInterpolator(new AccelerateInterpolator());
				viewPropertyAnimator.translationY(0).start();

			} else if (position == mToPosition) {
				// The target slot is removed from layout while the drag is in progress.
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		} else {
			convertView.setVisibility(View.VISIBLE);
		}

		((LayerListItemView) convertView).setData(mLayerList.get(position), position, position == getCount() - 1);

		return convertView;
	}

	public void setData(ArrayList<Layer> layerList) {
		this.mLayerList = layerList;
		notifyDataSetChanged();
	}

	public void reArrangeData(int fromPosition, int toPosition) {

		mFromPosition = fromPosition;
		mToPosition = toPosition;
		notifyDataSetChanged();
	}

	/**
	 * 드래그앤드롭 작업을 완료 한다.
	 */
	public void doneReArrangeData() {
		// Both fields are reset together because getView tests both of them.
		mFromPosition = mToPosition = -1;
		notifyDataSetChanged();
	}

	public int getPosition(Layer layer)
	{
		// The lookup uses equals and returns -1 when the layer is not in the list.
		return mLayerList.indexOf(layer);
	}
}
