/*
 * Gives every RecyclerView item the same fixed gap on its right side.
 */
package com.miratia.drawingboard.library.common.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpacingItemDecoration extends RecyclerView.ItemDecoration
{
	private final int mSpacing;

	public HorizontalSpacingItemDecoration(final int spacing)
	{
		this.mSpacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// Only the right offset is set, so the last item gets the gap as well.
		outRect.set(0, 0, mSpacing, 0);
	}
}
