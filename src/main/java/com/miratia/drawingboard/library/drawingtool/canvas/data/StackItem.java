/*
 * Abstract base for an undoable drawing step. It holds the brush settings (thickness, color,
 * alpha, eraser and alpha-lock flags, brush type) and the item bounds, and builds a Paint from a
 * copy of the Palette brush's paint. Paint, bounds, Context and xfermodes are transient, and the
 * bounds are also stored as four ints. After deserialization, restoreState must be called with a
 * Context to rebuild them before a subclass can draw. Subclasses provide draw and release, and
 * clone gives each copy its own Rect and Paint.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.io.Serializable;

/**
 * 실행된 툴과 필요한 정보를 저장함.(스택).
 */
public abstract class StackItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 7453301814032289979L;

    protected int mAlpha;
    protected float mThickness;
    protected int mColor;
    protected boolean mIsEraserMode;
    protected Palette.BRUSH_TYPE mBrushType;

    protected boolean mIsAlphaLock;
    protected transient Rect mBounds;
    protected transient Context mContext;

    protected transient Paint mPaint;

    protected boolean flipVertically;
    protected boolean flipHorizontally;

    protected boolean mIsMergedItem;

    /**
     * Deserialization does not run these initializers, so the xfermodes are null afterwards until
     * restoreState recreates them.
     */
    transient PorterDuffXfermode mXfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    transient PorterDuffXfermode mXfermodeSrcATop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    /**
     * Serializable mirror of mBounds, which is transient. restoreState rebuilds the Rect from
     * these four values.
     */
    private int left, top, right, bottom; //일단RectF는 != Serializable

    public StackItem() {
        super();
    }

    /**
     * StackItem for canvas bitmap
     *
     * @param context       context
     * @param rect          item draw rect
     * @param thickness     draw path thickness
     * @param color         draw path color
     * @param alpha         draw alpha
     * @param isEraserMode  isEraserMode
     * @param isAlphaLock   isAlphaLock
     * @param brushTypeName brush type name
     */
    public StackItem(Context context, Rect rect, float thickness, int color, int alpha, boolean isEraserMode, boolean isAlphaLock, Palette.BRUSH_TYPE brushTypeName) {
        mContext = context;
        mBounds = new Rect(rect);

        mThickness = thickness;
        mColor = color;
        mAlpha = alpha;
        mIsEraserMode = isEraserMode;
        mIsAlphaLock = isAlphaLock;
        mBrushType = brushTypeName;

        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;

        // A default Paint is used when the brush type is null or the palette returns no brush.
        // Otherwise the brush's paint is copied, so changes made here do not reach the palette's
        // brush.
        AbstractBrush brush = (brushTypeName == null ? null : Palette.getInstance(context).getBrush(brushTypeName));
        mPaint = (brush == null ? new Paint() : new Paint(brush.getPaint()));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(thickness);
        mPaint.setColor(color);
        // setColor also sets the alpha from the color's alpha channel, so setAlpha must come after
        // it for mAlpha to take effect.
        mPaint.setAlpha(alpha);
        if (mIsEraserMode) {
            // A fill-color eraser erases by storing a transparent mColor, while mPaint keeps the
            // color set above. Every other eraser clears pixels through the CLEAR xfermode.
            if (mBrushType == Palette.BRUSH_TYPE.TYPE_FILL_COLOR) {
                mColor = Color.TRANSPARENT;
            } else {
                mPaint.setXfermode(mXfermodeClear);
            }
        } else {
            mPaint.setXfermode(null);
        }
    }

    public void setBound(Rect bounds) {
        mBounds = new Rect(bounds);
        left = bounds.left;
        top = bounds.top;
        right = bounds.right;
        bottom = bounds.bottom;
    }

    public Rect getBounds() {
        return mBounds;
    }

    /**
     * Mirrors the bounds about the centre of a width by height area when the item is flipped. For
     * example, with width 100 and a horizontal flip, left 10 and right 30 map to 90 and 70, and
     * mapRect sorts them into left 70 and right 90.
     */
    public Rect getBounds(int width, int height) {
        if (!flipHorizontally && !flipVertically) {
            return mBounds;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(
                (flipHorizontally ? -1 : 1), (flipVertically ? -1 : 1),
                width / 2f, height / 2f);
        RectF flipRect = new RectF(mBounds);
        matrix.mapRect(flipRect);
        return new Rect(
                Math.round(flipRect.left), Math.round(flipRect.top),
                Math.round(flipRect.right), Math.round(flipRect.bottom));
    }

    public abstract void draw(BitmapCanvas canvas);

    public abstract void draw(BitmapCanvas canvas, int offsetX, int offsetY, int widthRightLock, int heightBottomLock);

    /**
     * The base implementation only stores the context, and subclasses extend it to persist their
     * data.
     */
    public void saveState(Context context, boolean isFinal) {
        mContext = context;
    }

    /**
     * Rebuilds every transient field from the serialized values in the same way the constructor
     * does, so it must run before draw on a deserialized item.
     */
    public void restoreState(boolean isFinal, Context context) {
        mContext = context;
        mXfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mXfermodeSrcATop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        mBounds = new Rect(left, top, right, bottom);

        AbstractBrush brush = (mBrushType == null ? null : Palette.getInstance(context).getBrush(mBrushType));
        mPaint = (brush == null ? new Paint() : new Paint(brush.getPaint()));

        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mThickness);
        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);
        if (mIsEraserMode) {
            if (mBrushType == Palette.BRUSH_TYPE.TYPE_FILL_COLOR) {
                mColor = Color.TRANSPARENT;
            } else {
                mPaint.setXfermode(mXfermodeClear);
            }
        } else {
            mPaint.setXfermode(null);
        }

        // the blur ballpen needs its mask filter set again after restoring
        if (mBrushType == Palette.BRUSH_TYPE.TYPE_BALLPEN_BLUR) {
            // The blur radius is two thirds of the thickness, so a thickness of 12 gives a radius
            // of 8.
            mPaint.setMaskFilter(new BlurMaskFilter(mThickness * 2.f / 3, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * true toggles the horizontal flag and false toggles the vertical one, so two calls with the
     * same argument cancel out.
     */
    public void flip(boolean flipHorizontally) {
        if (flipHorizontally) {
            this.flipHorizontally = !this.flipHorizontally;
        } else {
            this.flipVertically = !this.flipVertically;
        }
    }

    public abstract void release(boolean isClearCache);

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItem stackItem = (StackItem) super.clone();
        stackItem.mBounds = new Rect(mBounds);

        AbstractBrush brush = (mBrushType == null ? null : Palette.getInstance(mContext).getBrush(mBrushType));
        stackItem.mPaint = ((brush == null) ? new Paint() : new Paint(brush.getPaint()));
        stackItem.mPaint.setStrokeWidth(mThickness);
        stackItem.mPaint.setColor(mColor);
        stackItem.mPaint.setAlpha(mAlpha);
        if (stackItem.mIsEraserMode) {
            if (stackItem.mBrushType == Palette.BRUSH_TYPE.TYPE_FILL_COLOR) {
                stackItem.mColor = Color.TRANSPARENT;
            } else {
                stackItem.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        } else {
            stackItem.mPaint.setXfermode(null);
        }
        return stackItem;
    }
}
