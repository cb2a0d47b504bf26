/*
 * Decodes an image from a content URI at a requested size through ImageUtil and returns it in a
 * ResLoadBitmap. setUri must be called first; without a URI the command returns null and leaves
 * the result code alone.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResLoadBitmap;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

/**
 * On request load the bitmap with the specific size.
 */

public class CmdLoadBitmap extends AsyncCommand {

    private Uri uri;

    private int reqWidth;

    private int reqHeight;

    public CmdLoadBitmap(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_LOAD_BITMAP, context);
    }

    /**
     * The width and height are passed unchanged to ImageUtil.decodeImage.
     */
    public void setUri(Uri uri, int reqWidth, int reqHeight) {
        this.uri = uri;

        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    @Override
    protected ResponseData handleCommand() throws Exception {
        if (uri == null) {
            return null;
        }

        // Only OutOfMemoryError is handled here, by setting -3 and notifying the user. Any
        // exception from decoding propagates, as the method declares throws Exception.
        try {
            Bitmap decodeBitmap = ImageUtil.decodeImage(mContext.getContentResolver(), uri, reqWidth, reqHeight);

            ResLoadBitmap responseData = new ResLoadBitmap();
            responseData.setBitmap(decodeBitmap);

            return responseData;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mResultCode = -3;
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory);
        }

        return null;
    }
}
