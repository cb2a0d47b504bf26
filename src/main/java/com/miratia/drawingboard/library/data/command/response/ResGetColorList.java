/*
 * A mutable holder for a list of colour items; the list is null until it is set, and the getter
 * returns the same list instance, not a copy.
 */
package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.table.ColorItem;

import java.util.ArrayList;

public class ResGetColorList extends ResponseData {
    private ArrayList<ColorItem> colorItemList;

    public ArrayList<ColorItem> getColorItemList() {
        return colorItemList;
    }

    public void setColorItemList(ArrayList<ColorItem> colorItemList) {
        this.colorItemList = colorItemList;
    }
}
