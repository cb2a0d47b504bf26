/*
 * Groups several undo-stack items so they act as one entry. Each call (draw, release, saveState,
 * restoreState, setContext, flip) first runs the superclass part where one exists, then forwards
 * to every child in insertion order, so children draw in the order they were added.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;

import java.util.ArrayList;

public class StackItemSet extends StackItem {
    private static final long serialVersionUID = 2550882677512351216L;

    /**
     * Created lazily by addStackItem. The forwarding methods iterate it directly, so an item must
     * be added before any of them is called.
     */
    private ArrayList<StackItem> stackItems;

    public void addStackItem(StackItem item) {
        if (stackItems == null) {
            stackItems = new ArrayList<StackItem>();
        }
        stackItems.add(item);
    }

    @Override
    public void draw(BitmapCanvas canvas) {
        for (StackItem item : stackItems) {
            item.draw(canvas);
        }
    }

    @Override
    public void draw(BitmapCanvas canvas, int saveWidth, int saveHeight, int targetWidth, int targetHeight) {
        for (StackItem item : stackItems) {
            item.draw(canvas, saveWidth, saveHeight, targetWidth, targetHeight);
        }
    }

    @Override
    public void release(boolean revert) {
        for (StackItem item : stackItems) {
            item.release(revert);
        }
    }

    @Override
    public void saveState(Context context, boolean purge) {
        // The group's own state is saved before its children's, and restoreState, setContext and
        // flip keep the same order.
        super.saveState(context, purge);

        for (StackItem item : stackItems) {
            item.saveState(context, purge);
        }
    }

    @Override
    public void restoreState(boolean revert, Context context) {
        super.restoreState(revert, context);

        for (StackItem item : stackItems) {
            item.restoreState(revert, context);
        }
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        for (StackItem item : stackItems) {
            item.setContext(context);
        }
    }

    @Override
    public void flip(boolean update) {
        super.flip(update);

        for (StackItem item : stackItems) {
            item.flip(update);
        }
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // Deep copy: every child is cloned too, so changing the copy's children leaves this
        // group's children untouched.
        StackItemSet item = (StackItemSet) super.clone();
        item.stackItems = new ArrayList<StackItem>();

        for (StackItem stackItem : stackItems) {
            item.stackItems.add((StackItem) stackItem.clone());
        }
        return item;
    }
}
