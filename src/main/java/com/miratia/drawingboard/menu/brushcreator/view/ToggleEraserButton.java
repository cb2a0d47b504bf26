/*
 * Draws an image button inside a circle: when it is selected, a circle filled with a repeating
 * tile pattern goes behind the icon, and a gray ring is always drawn over it. The tile bitmap is
 * recycled on detach, after which onDraw draws nothing, not even the icon.
 */
package com.miratia.drawingboard.menu.brushcreator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;

public class ToggleEraserButton extends AppCompatImageButton {
    private final Paint mPaint = new Paint();
    private final Bitmap mTileBitmap;
    private final BitmapShader mBitmapShader;

    public ToggleEraserButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.y4));
        mTileBitmap = ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.bg_transparent2, 14, 14);
        // Repeating on both axes lets the small decoded tile fill a circle of any size.
        mBitmapShader = new BitmapShader(mTileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mTileBitmap != null) {
            mTileBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTileBitmap == null || mTileBitmap.isRecycled()) {
            return;
        }

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        if (isSelected()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setShader(mBitmapShader);
            canvas.drawCircle(centerX, centerY, getWidth() / 2f, mPaint);
            // Removing the shader makes the ring below draw in solid color instead of the tile
            // pattern.
            mPaint.setShader(null);
        }

        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFF696969);
        // The stroke straddles the path, so shrinking the radius by the stroke width keeps the
        // whole ring inside the view.
        canvas.drawCircle(centerX, centerY, getWidth() / 2f - mPaint.getStrokeWidth(), mPaint);
    }
}
