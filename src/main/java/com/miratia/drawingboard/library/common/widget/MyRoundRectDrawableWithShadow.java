/*
 * Paints a card-like background. Each draw recomputes the content rectangle from the current
 * bounds, strokes the shadow as concentric rounded rings stepping outward, then fills the content
 * on top. onStateChange picks the fill color from the ColorStateList, and setAlpha scales every
 * color through applyAlpha, so both show on the next draw.
 */
package com.miratia.drawingboard.library.common.widget;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle filled with the state's background color, with a soft shadow all around.
 * The shadow fades from shadowStartColor at the rectangle's edge to shadowEndColor shadowSize
 * further out. The rectangle is inset by maxShadowSize from the bounds so the shadow stays inside
 * them, and that inset is reported as padding (plus the corner overhang when addPaddingForCorners).
 */
public class MyRoundRectDrawableWithShadow extends Drawable
{
    /** The shadow is drawn as rings of about one pixel, at most this many. */
    private static final int MAX_RINGS = 64;

    private final ColorStateList mBackground;
    private final float mRadius;
    private final float mShadowSize;
    private final float mMaxShadowSize;
    private final int mShadowStartColor;
    private final int mShadowEndColor;
    private final boolean mAddPaddingForCorners;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContentRect = new RectF();
    private final RectF mRingRect = new RectF();

    private int mBackgroundColor;
    private int mAlpha = 255;

    public MyRoundRectDrawableWithShadow(Resources resources, ColorStateList backgroundColor, float radius,
                                         float shadowSize, float maxShadowSize,
                                         int shadowStartColor, int shadowEndColor, boolean addPaddingForCorners)
    {
        mBackground = backgroundColor;
        mRadius = Math.max(0, radius);
        mMaxShadowSize = Math.max(0, maxShadowSize);
        // Clamped to the inset, so the shadow never leaves the bounds: shadowSize 12 with
        // maxShadowSize 8 gives 8.
        mShadowSize = Math.min(Math.max(0, shadowSize), mMaxShadowSize);
        mShadowStartColor = shadowStartColor;
        mShadowEndColor = shadowEndColor;
        mAddPaddingForCorners = addPaddingForCorners;

        mBackgroundColor = mBackground.getDefaultColor();
        mShadowPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas)
    {
        final Rect bounds = getBounds();
        mContentRect.set(bounds.left + mMaxShadowSize, bounds.top + mMaxShadowSize,
                bounds.right - mMaxShadowSize, bounds.bottom - mMaxShadowSize);
        // Bounds no larger than twice maxShadowSize leave no content, and then not even the shadow
        // is drawn.
        if (mContentRect.width() <= 0 || mContentRect.height() <= 0) {
            return;
        }

        if (mShadowSize > 0) {
            // About one ring per pixel of shadow, at least one, capped at MAX_RINGS: shadowSize
            // 4.3 gives 5 rings of 0.86 px, and 100 gives 64.
            final int rings = Math.min(MAX_RINGS, Math.max(1, (int) Math.ceil(mShadowSize)));
            final float ringWidth = mShadowSize / rings;
            mShadowPaint.setStrokeWidth(ringWidth);
            for (int i = 0; i < rings; i++) {
                // The stroke is centred in its band, so ring i covers i to i+1 ring widths out;
                // with 5 rings fraction runs 0.1, 0.3 … 0.9 along the colour ramp.
                final float fraction = (i + 0.5f) / rings;
                final float distance = fraction * mShadowSize;
                mShadowPaint.setColor(applyAlpha(blend(mShadowStartColor, mShadowEndColor, fraction)));
                mRingRect.set(mContentRect);
                mRingRect.inset(-distance, -distance);
                // The corner radius grows with distance so each ring stays parallel to the
                // content's rounded corners.
                canvas.drawRoundRect(mRingRect, mRadius + distance, mRadius + distance, mShadowPaint);
            }
        }

        mPaint.setColor(applyAlpha(mBackgroundColor));
        canvas.drawRoundRect(mContentRect, mRadius, mRadius, mPaint);
    }

    @Override
    public boolean getPadding(Rect padding)
    {
        // The corner term is the diagonal gap between a rounded and a square corner, about 0.293
        // of the radius: maxShadowSize 8 and radius 10 give ceil(10.93) = 11 per side.
        final int inset = (int) Math.ceil(mMaxShadowSize
                + (mAddPaddingForCorners ? (1 - Math.cos(Math.toRadians(45))) * mRadius : 0));
        padding.set(inset, inset, inset, inset);
        return true;
    }

    @Override
    public boolean isStateful()
    {
        return mBackground.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        final int color = mBackground.getColorForState(state, mBackground.getDefaultColor());
        // Returning false reports no visible change, so no redraw is asked for when the new state
        // maps to the same colour.
        if (color == mBackgroundColor) {
            return false;
        }
        mBackgroundColor = color;
        return true;
    }

    @Override
    public void setAlpha(int alpha)
    {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        mPaint.setColorFilter(colorFilter);
        mShadowPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    private int applyAlpha(int color)
    {
        // Multiplies the colour's own alpha by the drawable alpha and keeps RGB: alpha 128 with
        // mAlpha 128 gives 64.
        return (color & 0x00FFFFFF) | ((Color.alpha(color) * mAlpha / 255) << 24);
    }

    private static int blend(int from, int to, float fraction)
    {
        // Linear interpolation per ARGB channel: fraction 0.5 from opaque black to transparent
        // black gives alpha round(127.5) = 128.
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
