/*
 * Maps one colour value to one row of the coloritem table through ORMLite annotations.
 */
package com.miratia.drawingboard.library.data.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recently chosen colour. Rows keep their insertion order, oldest first.
 */
@DatabaseTable(tableName = "coloritem")
public class ColorItem {

    /**
     * ORMLite assigns the id on insert; before that it stays 0, and no setter exists.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int color;

    public ColorItem() {
    }

    public int getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
