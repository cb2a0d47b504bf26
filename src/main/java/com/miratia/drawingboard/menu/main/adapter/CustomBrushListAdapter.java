/*
 * Shows a list of image files in an AdapterView as square thumbnails that Glide loads. The adapter
 * holds the file list and an edit-mode flag, and both setters rebind every cell. Each cell reads
 * the outer flag when it binds and when it is checked. In edit mode a cell's checked state is kept
 * in its CheckBox; otherwise it is kept in the selected state of its image.
 */
package com.miratia.drawingboard.menu.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miratia.drawingboard.R;

import java.io.File;
import java.util.ArrayList;

public class CustomBrushListAdapter extends BaseAdapter {

	private ArrayList<File> mBrushFiles;

	private boolean mEditMode;


	@Override
	public int getCount() {
		return mBrushFiles==null?0:mBrushFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mBrushFiles==null?null:mBrushFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView==null)
		{
			// Cells are built in code, not taken from a layout, so a recycled convertView is one
			// this adapter created and the cast below holds.
			convertView=new CustomBrushItemView(parent.getContext());
		}

		((CustomBrushItemView)convertView).setData(mBrushFiles.get(position));

		return convertView;
	}

	public void setData(ArrayList<File> brushFiles) {
		mBrushFiles = brushFiles;
		notifyDataSetChanged();
	}

	/**
	 * The rebind is what makes the new mode visible, because each cell's setData reapplies
	 * checkbox visibility from the flag.
	 */
	public void setEditMode(boolean editMode)
	{
		this.mEditMode = editMode;
		notifyDataSetChanged();
	}


	private class CustomBrushItemView extends FrameLayout implements Checkable
	{

		private final ImageView mIvBrush;
		private final CheckBox mViewCheck;

		public CustomBrushItemView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.item_custom_brush,this);

			mIvBrush = (ImageView) findViewById(R.id.item_custom_brush_iv_brush);
			mViewCheck = (CheckBox) findViewById(R.id.item_custom_brush_view_check);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Passing the width spec for both dimensions makes each cell as tall as it is wide.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}

		@Override
		public void setChecked(boolean checked) {

			// The same Checkable call drives a different control depending on mode. While editing
			// it drives the CheckBox; otherwise it drives the image's selected look.
			if (mEditMode==true)
			{
				mViewCheck.setChecked(checked);
			}
			else
			{
				mIvBrush.setSelected(checked);
			}
		}

		@Override
		public boolean isChecked() {
			return mEditMode==true ? mViewCheck.isChecked():mIvBrush.isSelected();
		}

		@Override
		public void toggle() {
			if (mEditMode==true)
			{
				mViewCheck.toggle();
			}
			else
			{
				mIvBrush.setSelected(!mIvBrush.isSelected());
			}
		}

		public void setData(File brushFile) {

			mViewCheck.setVisibility(mEditMode==true ? View.VISIBLE:View.GONE);
			// Both states are cleared on every bind so a recycled cell does not keep a previous
			// item's check. Any checked state the list tracks has to be applied after this.
			mViewCheck.setChecked(false);
			mIvBrush.setSelected(false);

			// Loading through the application context ties the request to the app rather than to
			// this view.
			Glide.with(getContext().getApplicationContext()).load(brushFile).into(mIvBrush);
		}
	}
}
