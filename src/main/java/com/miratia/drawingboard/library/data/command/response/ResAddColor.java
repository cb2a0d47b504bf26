/*
 * Carries the colour item that a command added to its listener; the item is fixed at construction
 * and returned as the same reference.
 */
package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.table.ColorItem;

public class ResAddColor extends ResponseData {
    private final ColorItem colorItem;

    public ResAddColor(ColorItem colorItem) {
        this.colorItem = colorItem;
    }

    public ColorItem getColorItem() {
        return colorItem;
    }
}
