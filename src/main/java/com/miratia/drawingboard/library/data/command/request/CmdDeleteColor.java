/*
 * Removes one saved palette color by primary key; a missing row is ignored and the response is
 * always null.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.table.ColorItem;

import java.sql.SQLException;

/**
 * delete color item
 *
 */
public class CmdDeleteColor extends AsyncCommand {

	/**
	 * Primary key of the ColorItem row; it stays 0 unless setId is called.
	 */
	private int id;

	public CmdDeleteColor(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_DELETE_COLOR, context);
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	protected ResponseData handleCommand() throws SQLException {
		Dao<ColorItem, Integer> dao = (Dao<ColorItem, Integer>) DababaseManager.getInstance(mContext).getDao(ColorItem.class);
		final ColorItem deletingColorItem = dao.queryForId(id);
		// An unknown id returns early, so deleting the same color twice has no further effect.
		if (deletingColorItem == null) {
			return null;
		}
		dao.delete(deletingColorItem);
		return null;
	}
}
