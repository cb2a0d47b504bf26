/*
 * Stores a new palette color and trims the color table. handleCommand inserts a ColorItem for the
 * value given to setColor. If the table has then grown past 20 rows, it deletes one row. It
 * returns the inserted item in a ResAddColor.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResAddColor;
import com.miratia.drawingboard.library.data.table.ColorItem;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Add color item
 *
 */
public class CmdAddColor extends AsyncCommand {
	/**
	 * Packed color int written to the new row; it is 0 if setColor is not called before the
	 * command runs.
	 */
	private int color;

	public CmdAddColor(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_ADD_COLOR, context);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	protected ResponseData handleCommand() throws SQLException {
		Dao<ColorItem, Integer> dao = (Dao<ColorItem, Integer>)DababaseManager.getInstance(mContext).getDao(ColorItem.class);

		try {
			ColorItem colorItem = new ColorItem();
			colorItem.setColor(color);
			dao.create(colorItem);

			// delete the last item of the reversed list when there are more than 20 items
			List<ColorItem> items = dao.queryForAll();
			if (items != null ) {
				Collections.reverse(items);
				// Only one row is removed per call: with 21 rows after the insert, index 20 of the
				// reversed list is the row queryForAll returned first, leaving 20.
				if( items.size() > 20) {
					dao.delete(items.get(items.size() - 1));
				}
			}

			ResAddColor response = new ResAddColor(colorItem);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			mResultCode = -1;
		}
		return null;
	}
}
