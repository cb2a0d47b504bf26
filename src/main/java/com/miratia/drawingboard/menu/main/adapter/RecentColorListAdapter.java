/*
 * Displays saved ColorItem colors as rounded swatches in a RecyclerView and forwards taps and long
 * presses, by position, to a RecyclerItemClickListener. setData copies the given list into a list
 * the adapter owns, so later changes to the caller's list show only after setData runs again.
 * removeItem edits that owned copy. A color value of 0 is drawn as a color-picker icon instead of
 * a swatch.
 */
package com.miratia.drawingboard.menu.main.adapter;

import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.data.table.ColorItem;
import com.miratia.drawingboard.menu.main.listener.RecyclerItemClickListener;

import java.util.ArrayList;

public class RecentColorListAdapter extends RecyclerView.Adapter<RecentColorListAdapter.RecyclerImageViewHolder> {

    /**
     * This stays null until the first non-null setData; until then getItemCount reports 0.
     */
    private ArrayList<ColorItem> mColorList;
    private final RecyclerItemClickListener mRecyclerItemClickListener;

    public RecentColorListAdapter(RecyclerItemClickListener recyclerItemClickListener) {
        this.mRecyclerItemClickListener = recyclerItemClickListener;
    }

    @Override
    public RecyclerImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.item_color_list, viewGroup, false);
        return new RecyclerImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerImageViewHolder recyclerImageViewHolder, int i) {
        recyclerImageViewHolder.setData(mColorList.get(i).getColor(), i);
    }

    @Override
    public int getItemCount() {
        return mColorList == null ? 0:mColorList.size();
    }

    public ColorItem getItem(int position)
    {
        return mColorList.get(position);
    }

    public class RecyclerImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private final View mImageView;
        private int mPosition;
        /**
         * The corner radius is read once per holder from a dimension resource.
         */
        private final float radius;

        public RecyclerImageViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.item_color_list_image_view);
            mImageView.setOnClickListener(this);
            mImageView.setOnLongClickListener(this);

            final Resources resources = itemView.getResources();
            radius = resources.getDimension(R.dimen.x15);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerItemClickListener != null) {
                mRecyclerItemClickListener.onItemClick(mPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mRecyclerItemClickListener != null) {
                mRecyclerItemClickListener.onItemLongClick(mPosition);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public void setData(int color, int position) {

            // In ARGB, 0 is fully transparent black, so that value gets the picker icon instead of
            // an invisible swatch.
            if(color == 0)
            {
                mImageView.setBackgroundResource(R.drawable.ic_color_picker);
            }
            else
            {
                // RoundRectShape takes eight values, an x and a y radius for each of the four
                // corners, so every corner gets the same radius.
                float [] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
                // With no inset and no inner radii, the shape is a solid fill with no hole.
                RoundRectShape shape = new RoundRectShape(radii,null,null);
                ShapeDrawable drawable = new ShapeDrawable(shape);
                drawable.getPaint().setColor(color);
                mImageView.setBackground(drawable);
            }

            // Click callbacks read this cached position. removeItem rebinds everything, so
            // positions are refreshed after a removal.
            mPosition = position;
        }
    }


    public void setData(ArrayList<ColorItem> colorList) {
        // A null input leaves the current list and display unchanged.
        if (colorList == null) {
            return;
        }

        if (mColorList == null) {
            mColorList = new ArrayList<>();
        }

        // Clearing and refilling keeps the same list instance instead of holding the caller's
        // list.
        mColorList.clear();
        mColorList.addAll(colorList);

        notifyDataSetChanged();
    }

    public void removeItem(int position) {

        // An index at or past the end is ignored rather than throwing.
        if (mColorList == null || mColorList.size() <= position) {
            return;
        }

        mColorList.remove(position);
        notifyDataSetChanged();
    }
}
