/*
 * Shows image files in an AdapterView as square thumbnails that Glide loads, each with a CheckBox
 * that is shown and usable only in edit mode. Each cell reads the adapter's edit-mode flag when it
 * binds and when it is checked, and both setters rebind every cell. Outside edit mode, cells
 * ignore check requests and report unchecked.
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

public class StorageListAdapter extends BaseAdapter {

	private ArrayList<File> mStorageFiles;

	private boolean mEditMode;


	@Override
	public int getCount() {
		return mStorageFiles==null?0: mStorageFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mStorageFiles==null?null: mStorageFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView==null)
		{
			// Cells are built in code, so a recycled convertView is one this adapter created and
			// the cast below holds.
			convertView=new StorageItemView(parent.getContext());
		}

		((StorageItemView)convertView).setData(mStorageFiles.get(position));

		return convertView;
	}

	public void setData(ArrayList<File> storageFiles) {
		mStorageFiles = storageFiles;
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode)
	{
		this.mEditMode = editMode;
		notifyDataSetChanged();
	}


	private class StorageItemView extends FrameLayout implements Checkable
	{

		private final ImageView mIvBrush;
		private final CheckBox mViewCheck;

		public StorageItemView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.item_storage,this);

			mIvBrush = (ImageView) findViewById(R.id.item_storage_iv_brush);
			mViewCheck = (CheckBox) findViewById(R.id.item_storage_view_check);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Using the width spec for the height makes each cell square.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}

		@Override
		public void setChecked(boolean checked) {

			// Outside edit mode setChecked does nothing, so the list's checked state leaves no
			// mark on the cell.
			if (mEditMode==true)
			{
				mViewCheck.setChecked(checked);
			}
		}

		@Override
		public boolean isChecked() {
			// This returns false whenever edit mode is off, whatever the CheckBox holds.
			return mEditMode==true && mViewCheck.isChecked();
		}

		@Override
		public void toggle() {
			if (mEditMode==true)
			{
				mViewCheck.toggle();
			}
		}

		public void setData(File storageFile) {

			// Visibility follows the flag on every bind, and the check is reset so a recycled cell
			// starts clear.
			mViewCheck.setVisibility(mEditMode==true ? View.VISIBLE:View.GONE);
			mViewCheck.setChecked(false);
			mIvBrush.setSelected(false);

			// Loading through the application context ties the request to the app rather than to
			// this view.
			Glide.with(getContext().getApplicationContext()).load(storageFile).into(mIvBrush);
		}
	}
}
