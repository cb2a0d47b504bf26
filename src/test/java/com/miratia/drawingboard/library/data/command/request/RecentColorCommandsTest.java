/*
 * Checks the recent-colour commands run through the shared command base. Colours 1 to 21 are added
 * one at a time. The list must then hold only the twenty newest, newest first. Deleting the first
 * listed item must remove just that colour.
 */
package com.miratia.drawingboard.library.data.command.request;

import static org.junit.Assert.assertEquals;

import com.miratia.drawingboard.library.data.command.response.ResAddColor;
import com.miratia.drawingboard.library.data.command.response.ResGetColorList;
import com.miratia.drawingboard.library.data.table.ColorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentColorCommandsTest extends CommandTestBase {

    @Test
    public void twentyNewestColoursAreKeptNewestFirstAndOneIsDeleted() {
        // Twenty-one colours is one more than the list keeps, so colour 1 must fall out.
        for (int color = 1; color <= 21; color++) {
            CmdAddColor add = new CmdAddColor(ctx);
            add.setColor(color);
            // Each add answers with the stored item, whose colour must match the one that was set.
            assertEquals(color, ((ResAddColor) run(add).getResponseData()).getColorItem().getColor());
        }

        List<Integer> expected = new ArrayList<>();
        // Expected is 21 down to 2: twenty values, newest first.
        for (int color = 21; color >= 2; color--) {
            expected.add(color);
        }
        List<ColorItem> items = colours();
        assertEquals(expected, colorsOf(items));

        CmdDeleteColor delete = new CmdDeleteColor(ctx);
        // The first item is the newest, colour 21; a result code of 0 marks success.
        delete.setId(items.get(0).getId());
        assertEquals(0, run(delete).getResultCode());
        // Removing 21 leaves 20 down to 2, the state expected after the delete.
        expected.remove(0);
        assertEquals(expected, colorsOf(colours()));
    }

    private List<ColorItem> colours() {
        // Lists afresh on each call, so the second check sees the state after the delete.
        return ((ResGetColorList) run(new CmdGetColorList(ctx)).getResponseData()).getColorItemList();
    }

    /**
     * Reduces items to their colours so the lists compare by value with assertEquals.
     */
    private static List<Integer> colorsOf(List<ColorItem> items) {
        List<Integer> colors = new ArrayList<>();
        for (ColorItem item : items) {
            colors.add(item.getColor());
        }
        return colors;
    }
}
