/*
 * Reads every stored color row through the ORMLite DAO and returns them, in reverse of the order
 * the DAO gave, inside a ResGetColorList. Database errors are not caught here, so an SQLException
 * propagates out of handleCommand.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResGetColorList;
import com.miratia.drawingboard.library.data.table.ColorItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * On request get an color list.
 */

public class CmdGetColorList extends AsyncCommand {

    public CmdGetColorList(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_GET_COLOR_LIST, context);
    }

    @Override
    protected ResponseData handleCommand() throws SQLException {
        Dao<ColorItem, Integer> ColorItemDao = DababaseManager.getInstance(mContext).getDao(ColorItem.class);

        ArrayList<ColorItem> colorList = (ArrayList<ColorItem>) ColorItemDao.queryForAll();
        if(colorList != null) {
            // Reversing in place flips the DAO's row order, so the row the query returned last
            // comes first in the response. A null list is passed to the response unchanged.
            Collections.reverse(colorList);
        }

        ResGetColorList responseData = new ResGetColorList();
        responseData.setColorItemList(colorList);

        return responseData;
    }
}
