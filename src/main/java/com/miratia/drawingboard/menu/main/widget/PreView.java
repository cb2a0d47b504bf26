/*
 * Draws a preview of the current brush on a light gray background, or on a tiled checkerboard for
 * gradient brushes. While attached it listens for a local broadcast and redraws whenever one
 * arrives. The brush setter switches the view between hardware and software layers to match the
 * brush, and the scale setter sets how big the preview stroke is drawn.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

public class PreView extends View {
    private AbstractBrush mBrush;
    private Paint mPaint;
    private Bitmap mTileBitmap;
    private float mScale = 1f;

    /**
     * Any intent with the registered action only triggers a redraw; its contents are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidate();
        }
    };

    public PreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach and unregistered on detach, so broadcasts reach only a view that is
        // on screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mReceiver, new IntentFilter("INVALIDATE_PREVIEW_ACTION"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);

        // The tile bitmap is recycled and set to null, so onDraw decodes it again and installs a
        // new shader if the view is attached again.
        if (mTileBitmap != null) {
            mTileBitmap.recycle();
            mTileBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBrush != null) {
            if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
                // The checkerboard is decoded once at a sampled 32 by 32 size and repeated in both
                // directions by the shader.
                if (mTileBitmap == null) {
                    mTileBitmap = ImageUtil.decodeSampledBitmapFromResource(
                            getResources(), R.drawable.bg_transparent2, 32, 32);
                    BitmapShader tileShader = new BitmapShader(mTileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mPaint.setShader(tileShader);
                }

                canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            } else {
                canvas.drawColor(Color.LTGRAY);
            }

            int thickness = mBrush.getThickness();
            // A brush that supports thickness draws no stroke when its thickness is 0 or less; the
            // background is still drawn.
            if (mBrush.isSupportChangeThickness() && thickness <= 0) return;

            if (mBrush.isNeedToHardwareAccelerated()) {
                mBrush.drawPreview(canvas, mScale);
            } else {
                // For software-drawn brushes, the thickness is scaled for the preview and then
                // reset at scale 1, so the brush's stored size is unchanged after drawing.
                mBrush.setThickness(thickness, mScale);
                mBrush.drawPreview(canvas, mScale);
                mBrush.setThickness(thickness, 1f);
            }
        }
    }

    /**
     * The brush must not be null here, because its acceleration flag is read right away to choose
     * the layer type.
     */
    public void setCurrentBrushType(AbstractBrush brush) {
        mBrush = brush;

        if (mBrush.isNeedToHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        invalidate();
    }

    public void setCanvasScale(float scale) {
        mScale = scale;
        invalidate();
    }
}
