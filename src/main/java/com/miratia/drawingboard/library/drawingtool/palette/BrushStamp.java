/*
 * Implements a stamp brush that paints copies of a chosen shape filled with the brush colour. The
 * selected index picks a vector drawable from a fixed list. updatePencilBitmap renders that shape
 * at the current thickness and colour into mPaintBrushBitmap. Saving and restoring settings add
 * the draw-with-degree flag to what the parent class persists.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;

public class BrushStamp extends BrushPaint {
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    /**
     * Shapes offered as sub pens; mSelectedPenIdx indexes this array.
     */
    private static final int[] sSubPenResIds = new int[] {
            R.drawable.ic_heart,
            R.drawable.ic_star,
            R.drawable.ic_flower,
            R.drawable.ic_gorgosaurus_dinosaur_shape,
            R.drawable.ic_pterodactyl_dinosaur,
            R.drawable.ic_birdie_in_love,
            R.drawable.ic_flying_dove_bird_shape,
            R.drawable.ic_cat1,
            R.drawable.ic_cat2,
            R.drawable.ic_cat3,
            R.drawable.ic_cat4,
            R.drawable.ic_cat5,
            R.drawable.ic_cat6,
            R.drawable.ic_dog,
            R.drawable.ic_bird,
            R.drawable.ic_flower2,
            R.drawable.ic_flower3
    };
    private int mSelectedPenIdx = 0;

    protected BrushStamp(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_STAMP);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y500));
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y10)), 1);

        // Drawing with degree is on by default and may be overwritten by restoreProperties; a
        // mMaxAlpha of 255 means full opacity.
        mIsDrawWithDegree = true;
        mMaxAlpha = 255f;

        setThickness(Math.round(context.getResources().getDimension(R.dimen.y80)));
    }

    @Override
    public void saveProperties() {
        super.saveProperties();

        mPaletteSharedPref.saveStampDrawWithDegree(isDrawWithDegree());
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();

        setDrawWithDegree(mPaletteSharedPref.readStampDrawWithDegree());
    }

    @Override
    public int getSelectedSubPenResIdx() {
        return mSelectedPenIdx;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    @Override
    public void setSelectSubPenIndex(int index) {
        // Out-of-range indexes are clamped to the 17 entries, so 20 selects 16 and -3 selects 0;
        // the brush bitmap is then rebuilt for the new shape.
        if (index < 0) {
            index = 0;
        } else if (index >= sSubPenResIds.length) {
            index = sSubPenResIds.length - 1;
        }
        mSelectedPenIdx = index;
        updatePencilBitmap();
    }

    @Override
    public int getSubPenText() {
        return R.string.pattern;
    }

    @Override
    public int getMinThickness() {
        return MIN_THICKNESS;
    }

    @Override
    public int getMaxThickness() {
        return MAX_THICKNESS;
    }

    @Override
    protected float getThicknessForPreviewPencilSize() {
        // Uses the diagonal of the square stamp, thickness times the square root of two, so
        // thickness 80 gives about 113.1.
        double thicknessSquare = Math.pow(mThickness, 2);

        return (float) Math.sqrt(thicknessSquare + thicknessSquare);
    }

    @Override
    protected float getUnitDistance() {
        // Uses the same diagonal as the preview size.
        double thicknessSquare = Math.pow(mThickness, 2);

        return (float) Math.sqrt(thicknessSquare + thicknessSquare);
    }

    @Override
    protected void updatePencilBitmap() {
        // The previous bitmap is recycled before a new one is made at the current thickness.
        if (mPaintBrushBitmap != null && !mPaintBrushBitmap.isRecycled()) {
            mPaintBrushBitmap.recycle();
        }
        // The square is first filled solid with mColor, so the bitmap reflects the colour,
        // thickness and shape at the time of this call.
        mPaintBrushBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mPaintBrushBitmap);
        Paint paint = new Paint();
        paint.setColor(mColor);
        RectF rectF = new RectF(0, 0, mThickness, mThickness);
        canvas.drawRect(rectF, paint);
        // keep the brush color only where the selected shape is opaque
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The shape is rendered at the square's own size, so the DST_IN draw masks it one to one.
        Bitmap penBitmap = ImageUtil.getVectorBitmap(mContext, sSubPenResIds[mSelectedPenIdx], mThickness, mThickness);
        canvas.drawBitmap(penBitmap, null, rectF, paint);
        penBitmap.recycle();
    }

    @Override
    public boolean isSupportCustomBrush() {
        return false;
    }

    @Override
    public boolean isSupportSubPen() {
        return true;
    }
}
