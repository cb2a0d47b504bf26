/*
 * Offsets list cells so even adapter positions are inset by cardElevation on the left and odd ones
 * on the right, with each cell's bottom pulled up by the same amount.
 */
package com.miratia.drawingboard.menu.worklist.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int cardElevation;

    public ListSpacingItemDecoration(int cardElevation) {
        super();
        this.cardElevation = cardElevation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = (parent.getChildAdapterPosition(view) % 2);
        if (index == 0) {
            outRect.left = cardElevation;
            outRect.right = 0;
        }
        else {
            outRect.left = 0;
            outRect.right = cardElevation;
        }
        outRect.top = 0;
        // With cardElevation 8, position 4 gets left 8 and position 5 gets right 8, and both get
        // bottom -8.
        outRect.bottom = -cardElevation;
    }
}
