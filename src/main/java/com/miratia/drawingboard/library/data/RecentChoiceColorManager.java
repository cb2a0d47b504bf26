/*
 * In-memory singleton list of recently chosen colors, newest first. getRecentColorList returns the
 * live list, not a copy, so a caller's edits change it. addColor puts no limit on size and does
 * not drop duplicates.
 */
package com.miratia.drawingboard.library.data;

import com.miratia.drawingboard.library.data.table.ColorItem;

import java.util.ArrayList;

public class RecentChoiceColorManager {

    private static RecentChoiceColorManager sInstance;
    private final ArrayList<ColorItem> mRecentColorList = new ArrayList<ColorItem>();

    private RecentChoiceColorManager() {
    }

    public static RecentChoiceColorManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecentChoiceColorManager();
        }
        return sInstance;
    }

    public ArrayList<ColorItem> getRecentColorList() {
        return mRecentColorList;
    }

    public void setRecentColorList(
            ArrayList<ColorItem> recentColorList) {
        mRecentColorList.clear();
        // Copies the given items, so later changes to the argument do not reach this list.
        mRecentColorList.addAll(recentColorList);
    }

    public void addColor(ColorItem item) {
        // Index 0 keeps the newest color at the front; an earlier entry for the same color stays
        // in the list.
        mRecentColorList.add(0, item);
    }

    public void release() {
        mRecentColorList.clear();
        sInstance = null;
    }
}
