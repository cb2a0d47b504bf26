/*
 * Lets the user outline an area of the active layer with a lasso, rectangle or oval, passes that
 * outline to PaintCanvasView.cut, and then lets the returned piece be dragged, rotated, scaled and
 * mirrored before it is committed with addCut or dropped with reset. Touch handling has two
 * phases. Until a piece exists, touches grow a selection in screen coordinates. After touchUpEvent
 * cuts, mMatrix maps the piece from its own local coordinates to the screen, and each gesture
 * edits that matrix together with mAngle, mScale and the screen box mTmpCutRect used as pivot.
 * Buttons are pressed in touchDownEvent, tracked in touchMoveEvent and acted on in touchUpEvent.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolderMatrix;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPathV2;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;

import java.util.ArrayList;

/**
 * A type of cursor, which is used to select a portion(area) of Bitmap
 *
 */
public class CutCursor extends AbstractCursor {
    /** Save current action for keeping track of touch move event */
    private int mMode = MODE_NONE;
    /**
     * MODE_NONE makes move events do nothing (set after a button press or a second finger),
     * MODE_CUT grows the selection, and MODE_TRANSFORM drags the cut piece.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_CUT = 1;
    private static final int MODE_TRANSFORM = 2;
    /** Save cut bitmap if user has selected a area for cut action*/
    private Bitmap mCutBitmap;
    /** Represent for current Shape Type select by user. Default shape is the lasso button*/
    private CursorButton mSelectedShape;
    /** Xfermode used to clear the cut area*/
    private final PorterDuffXfermode mClearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /** Holding the selected area(it maybe not the rectangle)*/
    private final SavedPathV2 mPath;
    /** Represent area(Rect) we select by user(compare to {@link CutCursor#mTmpCutRect})*/
    private final RectF mCutRectF = new RectF();
    /** Represent for area(Rect) contain {@link CursorButton} *including angle*/
    private final RectF mTmpCutRect = new RectF();
    /** The four corner point of area we selected by user(compare to {@link CutCursor#mCutRectF})*/
    private float[] mCutRectPoints;
    /** Canvas matrix for draw canvas-related object*/
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch matrix rebuilt by draw on each frame in the flipped case; it holds the mirror
     * transform followed by mMatrix and is used both for the hole and for the piece.
     */
    private final Matrix mTmpMatrix = new Matrix();
    /** Paint object for drawing */
    private final Paint mPaint;
    /** Represent DashPathEffect for pattern of lines and gaps of composition, is used to draw border of
     * shape select by user*/
    private final DashPathEffect mDashPath;
    /** Scale cut bitmap according to canvas*/
    private float mScale;
    /** Rotate cut bitmap according to canvas*/
    private float mAngle;
    /** Flip cut bitmap follow horizontal center of selected area*/
    private boolean mIsFlipped;
    /** Save angle of canvas at cut time. It's use as a parameter of flip function.
     * Value of {@link CutCursor#mAngle} is not absolute, it's use as a difference value,
     * It's relative with angle of canvas*/
    private float mCanvasAngleAtCutTime;
    /** Length between {@link CutCursor#mCutRectF} center and {@link CutCursor#mCutRectPoints} center*/
    private float dxWithCanvas, dyWithCanvas;
    /** StackItem of action cut*/
    private StackItemPathV2 mStackItemPath;

    /**
     * The button order matters because touchDownEvent searches the list from its end, so a later
     * button wins where two overlap; the three handle buttons are also skipped by the top-bar loop
     * in draw and only get positions once a piece exists.
     */
    CutCursor(PaintCanvasView paintCanvasView) {
        super(paintCanvasView, CURSOR_TYPE.CURSOR_CUT);
        mPath = new SavedPathV2();
        mScale = 1f;
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint.setAntiAlias(true);
        Resources res = paintCanvasView.getContext().getResources();
        final float lineWidth = res.getDimension(R.dimen.dp_2);
        // Dashes and gaps are both dp_2 long, used for the black pass of the selection outline.
        mDashPath = new DashPathEffect(new float[]{lineWidth, lineWidth}, 0);
        mCursorBtnList = new ArrayList<>();
        // rotate
        mCursorBtnList.add(new CursorButton(2));
        // scale
        mCursorBtnList.add(new CursorButton(5));
        // flip
        mCursorBtnList.add(new CursorButton(13));
        // close
        mCursorBtnList.add(new CursorButton(8));
        // lasso
        CursorButton lassoBtn = new CursorButton(9);
        mCursorBtnList.add(lassoBtn);
        // rectangle
        mCursorBtnList.add(new CursorButton(10));
        // oval
        mCursorBtnList.add(new CursorButton(11));
        // cancel
        mCursorBtnList.add(new CursorButton(6));
        // apply
        mCursorBtnList.add(new CursorButton(7));
        // Lasso starts as the chosen shape; touchUpEvent moves the selected flag from button to
        // button so exactly one shape button stays selected.
        lassoBtn.mIsSelected = true;
        mSelectedShape = lassoBtn;
    }

    /**
     * Renders one of two states and then always the top button bar. With a piece it dims the whole
     * view, punches the piece outline out of the dim layer, draws the piece and puts the handles
     * on the mapped corners of its box. Without a piece it draws the selection being dragged.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mCutBitmap != null) {
            canvas.save();
            //Draw background
            canvas.drawColor(0x4F000000);
            //Draw the hole
            mPaint.setStyle(Paint.Style.FILL);
            // CLEAR erases the dim overlay inside the piece outline, using the same matrix as the
            // piece so the hole and the bitmap line up; without it the piece would appear tinted.
            mPaint.setXfermode(mClearXfermode);
            canvas.save();
            // mCutRectPoints[0..1] and [4..5] are opposite corners of the selection box in
            // piece-local coordinates, so their midpoint is the box center. Rotating by the canvas
            // angle at cut time, mirroring, and rotating back mirrors about the box's own axis,
            // which was screen-aligned at cut time, instead of the bitmap's vertical axis.
            if (mIsFlipped) {
                // Decompose the flipping transformation to rotate-flip-rotateBack
                float cutRectCenterX = (mCutRectPoints[0] + mCutRectPoints[2 * 2]) / 2;
                float cutRectCenterY = (mCutRectPoints[1] + mCutRectPoints[2 * 2 + 1]) / 2;
                mTmpMatrix.reset();
                mTmpMatrix.postRotate(mCanvasAngleAtCutTime, cutRectCenterX, cutRectCenterY);
                mTmpMatrix.postScale(-1, 1, cutRectCenterX, cutRectCenterY);
                mTmpMatrix.postRotate(-mCanvasAngleAtCutTime, cutRectCenterX, cutRectCenterY);
                // postConcat applies the mirror in piece-local space first, and mMatrix then maps
                // the result to the screen.
                mTmpMatrix.postConcat(mMatrix);
                canvas.concat(mTmpMatrix);
            } else canvas.concat(mMatrix);
            canvas.drawPath(mPath, mPaint);
            canvas.restore();
            // Clearing the xfermode here matters; otherwise the bitmap drawn next would also erase
            // pixels instead of painting them.
            mPaint.setXfermode(null);
            //Draw cut bitmap
            if (mIsFlipped) canvas.drawBitmap(mCutBitmap, mTmpMatrix, mPaint);
            else canvas.drawBitmap(mCutBitmap, mMatrix, mPaint);
            canvas.restore();
            // Draw buttons
            if (mCursorBtnList != null && !mCursorBtnList.isEmpty() && mCutRectPoints != null) {
                // mapPoints writes in place, so the copy keeps mCutRectPoints in piece-local
                // coordinates for later frames and for the apply step.
                float[] pointsToDraw = new float[mCutRectPoints.length];
                System.arraycopy(mCutRectPoints, 0, pointsToDraw, 0, mCutRectPoints.length);
                mMatrix.mapPoints(pointsToDraw);
                for (CursorButton btn : mCursorBtnList) {
                    float x, y;
                    switch (btn.mType) {
                        case 2:
                            // rotate: top-right corner
                            x = pointsToDraw[2];
                            y = pointsToDraw[3];
                            break;
                        case 5:
                            // scale: bottom-right corner
                            x = pointsToDraw[2 * 2];
                            y = pointsToDraw[2 * 2 + 1];
                            break;
                        case 13:
                            // flip: top-left corner
                            x = pointsToDraw[0];
                            y = pointsToDraw[1];
                            break;
                        default:
                            continue;
                    }
                    btn.draw(x, y, canvas);
                }
            }
        } else {
            // While no piece exists the outline is stroked twice, solid white and then black
            // dashed over it, so it stays visible on both light and dark artwork; mCutRectF and
            // mPath are still in screen coordinates here.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setPathEffect(null);
            switch (mSelectedShape.mType) {
                case 11:
                    canvas.drawOval(mCutRectF, mPaint);
                    break;
                case 10:
                    canvas.drawRect(mCutRectF, mPaint);
                    break;
                case 9:
                    canvas.drawPath(mPath, mPaint);
                    break;
            }
            mPaint.setColor(0xFF000000);
            mPaint.setPathEffect(mDashPath);
            switch (mSelectedShape.mType) {
                case 11:
                    canvas.drawOval(mCutRectF, mPaint);
                    break;
                case 10:
                    canvas.drawRect(mCutRectF, mPaint);
                    break;
                case 9:
                    canvas.drawPath(mPath, mPaint);
                    break;
            }
            mPaint.setPathEffect(null);
        }
        // The bar spans the view width and is 2.4 radii tall, with a grey line under it; buttons
        // sit on the line y = 1.2 radii and are laid out from the edges inward.
        if (mCursorBtnList != null && !mCursorBtnList.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xCCFFFFFF);
            final RectF bgRect = new RectF(0,
                    0,
                    mPaintCanvasView.getWidth(),
                    RADIUS_OF_BUTTON * 2 + RADIUS_OF_BUTTON * 0.4f
            );
            canvas.drawRect(bgRect, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(0xFF868686);
            canvas.drawLine(0, bgRect.bottom, mPaintCanvasView.getWidth(), bgRect.bottom, mPaint);
            for (CursorButton btn : mCursorBtnList) {
                float x, y;
                //Calculate position
                y = RADIUS_OF_BUTTON + RADIUS_OF_BUTTON * 0.2f;
                // Example with width 1000, radius 40 and CIRCLE_WIDTH_OF_SIGHT 4: close x = 60,
                // apply x = 940, cancel x = 1000 - (140 + 8) = 852, oval 696, rectangle 608, lasso
                // 520. The handle types fall to default and are not drawn in the bar.
                switch (btn.mType) {
                    case 8:
                        // close
                        x = RADIUS_OF_BUTTON + RADIUS_OF_BUTTON * 0.5f;
                        break;
                    case 7:
                        // apply
                        x = mPaintCanvasView.getWidth() - (RADIUS_OF_BUTTON + RADIUS_OF_BUTTON * 0.5f);
                        break;
                    case 6:
                        // cancel
                        x = mPaintCanvasView.getWidth()
                                - (RADIUS_OF_BUTTON * 3
                                + RADIUS_OF_BUTTON * 0.5f
                                + CIRCLE_WIDTH_OF_SIGHT * 2);
                        break;
                    case 11:
                        // oval
                        x = mPaintCanvasView.getWidth()
                                - (RADIUS_OF_BUTTON * 7
                                + RADIUS_OF_BUTTON * 0.5f
                                + CIRCLE_WIDTH_OF_SIGHT);
                        break;
                    case 10:
                        // rectangle
                        x = mPaintCanvasView.getWidth()
                                - (RADIUS_OF_BUTTON * 9
                                + RADIUS_OF_BUTTON * 0.5f
                                + CIRCLE_WIDTH_OF_SIGHT * 3);
                        break;
                    case 9:
                        // lasso
                        x = mPaintCanvasView.getWidth()
                                - (RADIUS_OF_BUTTON * 11
                                + RADIUS_OF_BUTTON * 0.5f
                                + CIRCLE_WIDTH_OF_SIGHT * 5);
                        break;
                    default:
                        continue;
                }
                btn.draw(x, y, canvas, true, false);
                // The selected shape button gets a small red dot of radius 0.1 radius above its
                // center.
                if (btn.mIsSelected) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(0xFFFF0000);
                    canvas.drawCircle(x, RADIUS_OF_BUTTON * 0.5f, RADIUS_OF_BUTTON * 0.1f, mPaint);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change drops the selection and any piece that has not been applied.
        super.onConfigurationChanged(newConfig);
        reset();
    }

    @Override
    public void release() {
        // Releasing the cursor discards the same state as cancel, so no piece bitmap stays alive.
        reset();
    }

    /**
     * A hit button is only marked pressed here; its action runs on touch up. A touch outside every
     * button either starts dragging the existing piece or starts a new selection.
     */
    @Override
    public boolean touchDownEvent(float x, float y, Matrix matrixToBitmap) {
        // Searching from the last button gives later-added buttons priority where hit areas
        // overlap.
        for (int i = mCursorBtnList.size() - 1; i >= 0; i--) {
            CursorButton btn = mCursorBtnList.get(i);
            if (btn.pointInButton(x, y)) {
                switch (btn.mType) {
                    // The rotate, scale and flip handles only respond while a piece exists;
                    // otherwise continue moves on to the next button, so a handle at a stale
                    // position cannot swallow the touch.
                    case 2:
                        // rotate
                        if (mCutBitmap == null) continue;
                        mTouchMoveX = x;
                        mTouchMoveY = y;
                        break;
                    case 5:
                        // scale: start from the button center, keep the finger offset
                        if (mCutBitmap == null) continue;
                        // Tracking starts from the button's stored center rather than the finger,
                        // and the finger offset is kept so touchMoveEvent can subtract it and
                        // follow the button center. Example: button at (300, 400), touch at (310,
                        // 395) gives offset (10, -5).
                        mTouchMoveX = btn.mX;
                        mTouchMoveY = btn.mY;
                        mTouchDownOffsetX = x - mTouchMoveX;
                        mTouchDownOffsetY = y - mTouchMoveY;
                        break;
                    case 13:
                        // flip
                        if (mCutBitmap == null) continue;
                        break;
                    case 9:
                        // fall through
                    case 10:
                        // fall through
                    case 11:
                        // Not allowed to change shape type when transform, nothing to do for the selected shape.
                        if (mCutBitmap != null || btn.mIsSelected) {
                            // Shape buttons consume the touch without being pressed while a piece
                            // exists, or when they are already the selected shape, so neither a
                            // press highlight nor a shape change follows.
                            mMode = MODE_NONE;
                            return true;
                        }
                        break;
                }
                // MODE_NONE keeps a later move from extending a selection or dragging the piece
                // while the finger is on a button.
                btn.mIsPressed = true;
                mPaintCanvasView.invalidate();
                mMode = MODE_NONE;
                return true;
            }
        }
        // With a piece present the touch becomes a drag of that piece, and the start point is kept
        // to compute per-event deltas.
        if (mCutBitmap != null) {
            mMode = MODE_TRANSFORM;
            mTouchMoveX = x;
            mTouchMoveY = y;
        } else {
            mMode = MODE_CUT;
            // A new selection clears the transform state left from the previous piece; mMatrix is
            // rebuilt after a successful cut.
            mScale = 1f;
            mAngle = 0f;
            mMatrix.reset();
            switch (mSelectedShape.mType) {
                case 10:
                    // fall through
                case 11:
                    // Rectangle and oval anchor their first corner here; touchMoveEvent moves only
                    // right and bottom, so the rect may be unsorted while dragging.
                    mCutRectF.set(x, y, x, y);
                    break;
                case 9:
                    mTouchMoveX = x;
                    mTouchMoveY = y;
                    mPath.reset();
                    mPath.moveTo(x, y);
                    break;
            }
        }
        return true;
    }

    /**
     * A pressed button takes every move event until it is released. Otherwise the event extends
     * the selection in MODE_CUT or translates the piece in MODE_TRANSFORM.
     */
    @Override
    public boolean touchMoveEvent(float x, float y, Matrix matrixToBitmap) {
        for (CursorButton btn : mCursorBtnList) {
            if (btn.mIsPressed) {
                // The center of the screen-space box mTmpCutRect is the pivot for both rotation
                // and scaling, so the piece turns and grows around its own middle.
                float cutRectCenterX = mTmpCutRect.centerX();
                float cutRectCenterY = mTmpCutRect.centerY();
                switch (btn.mType) {
                    case 2:
                        // The angle change is the difference between the directions from the pivot
                        // to the previous and current finger points. Example: pivot (0, 0),
                        // previous (10, 0) is 0 degrees, current (0, 10) is 90 degrees, so the
                        // piece turns 90 degrees. mAngle accumulates the same amount so it stays
                        // consistent with mMatrix.
                        float startAngle = (float) Math.atan2(mTouchMoveY - cutRectCenterY, mTouchMoveX - cutRectCenterX);
                        float endAngle = (float) Math.atan2(y - cutRectCenterY, x - cutRectCenterX);
                        mTouchMoveX = x;
                        mTouchMoveY = y;
                        float angleOffset = (float) (Math.toDegrees(endAngle) - Math.toDegrees(startAngle));
                        mAngle += angleOffset;
                        mMatrix.postRotate(angleOffset, cutRectCenterX, cutRectCenterY);
                        break;
                    case 5:
                        // The height/width ratio comes from the unscaled piece bounds, so every
                        // scale step keeps the piece's original proportions.
                        float hwRatio = mCutRectF.height() / mCutRectF.width();

                        // New position of the scale button
                        float bottomRightAfterRotate = y - mTouchDownOffsetY;
                        float rightAfterRotate = x - mTouchDownOffsetX;

                        // Rotate previous button position back to unrotated rect (x)
                        double rad = Math.toRadians(mAngle);
                        float bottomRightFirst = (float) ((mTouchMoveX - cutRectCenterX) * Math.cos(-rad)
                                - (mTouchMoveY - cutRectCenterY) * Math.sin(-rad)) + cutRectCenterX;

                        // Rotate previous button position back to unrotated rect (y)
                        float topLeftSort = (float) ((mTouchMoveX - cutRectCenterX) * Math.sin(-rad)
                                + (mTouchMoveY - cutRectCenterY) * Math.cos(-rad)) + cutRectCenterY;

                        // Rotate new button position back to unrotated rect (x)
                        float bottomRightSort = (float) ((rightAfterRotate - cutRectCenterX) * Math.cos(-rad)
                                - (bottomRightAfterRotate - cutRectCenterY) * Math.sin(-rad)) + cutRectCenterX;

                        // Rotate new button position back to unrotated rect (y)
                        float rightFirst = (float) ((rightAfterRotate - cutRectCenterX) * Math.sin(-rad)
                                + (bottomRightAfterRotate - cutRectCenterY) * Math.cos(-rad)) + cutRectCenterY;

                        // The larger of the horizontal and vertical growth drives the resize, so
                        // dragging mostly sideways or mostly down both scale the piece; a negative
                        // value shrinks it.
                        float dx = Math.max(bottomRightSort - bottomRightFirst, rightFirst - topLeftSort);
                        RectF oldRect = new RectF(mTmpCutRect);
                        // The longer side grows by dx on each end and the shorter side by dx times
                        // the ratio. Example: width 200, height 100 (ratio 0.5), finger moves 20
                        // right and 10 down at angle 0: dx = 20, width becomes 240 and height 120.
                        if (hwRatio > 1) {
                            // Height is greater than width
                            mTmpCutRect.top -= dx;
                            mTmpCutRect.bottom += dx;
                            //Keep unchanged height/width ratio
                            dx = dx / hwRatio;
                            mTmpCutRect.left -= dx;
                            mTmpCutRect.right += dx;
                            // Keep minimum size(width, height)
                            if (mTmpCutRect.right < cutRectCenterX + RADIUS_OF_BUTTON) {
                                // In both branches the shorter side is kept at no less than two
                                // button radii, and the longer side is recomputed from the ratio
                                // so the proportions hold at the minimum size.
                                mTmpCutRect.left = cutRectCenterX - RADIUS_OF_BUTTON;
                                mTmpCutRect.right = cutRectCenterX + RADIUS_OF_BUTTON;
                                float dy = RADIUS_OF_BUTTON * hwRatio;
                                mTmpCutRect.top = cutRectCenterY - dy;
                                mTmpCutRect.bottom = cutRectCenterY + dy;
                            }
                        } else {
                            // Width is greater than or equals height
                            mTmpCutRect.left -= dx;
                            mTmpCutRect.right += dx;
                            //Keep unchanged height/width ratio
                            dx = dx * hwRatio;
                            mTmpCutRect.top -= dx;
                            mTmpCutRect.bottom += dx;
                            // Keep minimum size(width, height)
                            if (mTmpCutRect.bottom < cutRectCenterY + RADIUS_OF_BUTTON) {
                                mTmpCutRect.top = cutRectCenterY - RADIUS_OF_BUTTON;
                                mTmpCutRect.bottom = cutRectCenterY + RADIUS_OF_BUTTON;
                                float dy = RADIUS_OF_BUTTON / hwRatio;
                                mTmpCutRect.left = cutRectCenterX - dy;
                                mTmpCutRect.right = cutRectCenterX + dy;
                            }
                        }
                        // The new bottom-right corner is rotated back by mAngle and becomes the
                        // previous button center for the next move, so each step measures growth
                        // from where the handle now is.
                        mTouchMoveX = (float) ((mTmpCutRect.right - cutRectCenterX) * Math.cos(rad)
                                - (mTmpCutRect.bottom - cutRectCenterY) * Math.sin(rad)) + cutRectCenterX;
                        mTouchMoveY = (float) ((mTmpCutRect.right - cutRectCenterX) * Math.sin(rad)
                                + (mTmpCutRect.bottom - cutRectCenterY) * Math.cos(rad)) + cutRectCenterY;
                        // The step factor is new width over old width and is applied around the
                        // pivot. In the example above 240 / 200 = 1.2, and mScale gathers the
                        // product of all steps.
                        float changedScale = mTmpCutRect.width() / oldRect.width();
                        mMatrix.postScale(changedScale, changedScale, cutRectCenterX, cutRectCenterY);
                        mScale *= changedScale;
                        break;
                    default:
                        // Any other pressed button is released as soon as the finger leaves it, so
                        // lifting outside does not trigger it on touch up.
                        if (!btn.pointInButton(x, y)) {
                            btn.mIsPressed = false;
                        }
                        break;
                }
                mPaintCanvasView.invalidate();
                return true;
            }
        }

        // Reached only when no button is pressed.
        switch (mMode) {
            case MODE_CUT:
                switch (mSelectedShape.mType) {
                    case 11:
                        // fall through
                    case 10:
                        // The drag point becomes the moving corner of the rectangle or oval.
                        mCutRectF.right = x;
                        mCutRectF.bottom = y;
                        break;
                    case 9:
                        // Each segment ends halfway to the new touch point, with the previous
                        // point as control, which smooths the lasso. Example: previous (0, 0),
                        // touch (10, 4) gives quadTo(0, 0, 5, 2).
                        float hx = (mTouchMoveX + x) / 2;
                        float hy = (mTouchMoveY + y) / 2;
                        mPath.quadTo(mTouchMoveX, mTouchMoveY, hx, hy);
                        mTouchMoveX = x;
                        mTouchMoveY = y;
                        break;
                }
                break;
            case MODE_TRANSFORM:
                if (mCutBitmap != null) {
                    // The delta is rounded to whole pixels, and the last point advances only by
                    // the rounded amount, so the fractional rest carries into the next event
                    // instead of being lost. The screen box moves with the matrix so it stays the
                    // pivot.
                    float dx = Math.round(x - mTouchMoveX);
                    float dy = Math.round(y - mTouchMoveY);
                    mMatrix.postTranslate(dx, dy);
                    mTmpCutRect.offset(dx, dy);
                    mTouchMoveX += dx;
                    mTouchMoveY += dy;
                }
                break;
        }
        mPaintCanvasView.invalidate();
        return true;
    }

    /**
     * Runs the action of the pressed button, if any. Otherwise, when a selection is being drawn,
     * it closes that selection, asks the canvas view to cut it, and switches to transforming the
     * returned piece.
     */
    @Override
    public boolean touchUpEvent(float x, float y, Matrix matrixToBitmap, boolean isDoubleTap) {
        for (CursorButton btn : mCursorBtnList) {
            if (btn.mIsPressed) {
                btn.mIsPressed = false;
                switch (btn.mType) {
                    case 6:
                        // Cancel returns right away when reset has restored a piece and redrawn
                        // the layer; otherwise it falls through to a plain invalidate.
                        if (reset()) {
                            return true;
                        }
                        break;
                    case 8:
                        // Close hides this cursor through the view and then discards any selection
                        // or piece.
                        mPaintCanvasView.showCursor(mCursorType, false);
                        reset();
                        break;
                    case 7:
                        if (mCutBitmap != null) {
                            // Map bitmap-based area of cutRect to canvas based
                            Matrix cM = new Matrix();
                            // Appending the inverse of the draw matrix changes mMatrix from
                            // mapping piece-local points to the screen into mapping them into
                            // canvas-bitmap space, which is what the stack item stores.
                            mPaintCanvasView.getDrawMatrix().invert(cM);
                            mMatrix.postConcat(cM);

                            // A flipped piece is baked into a new bitmap so the committed item
                            // needs no mirror transform; mMatrix, mAngle and the bitmap are
                            // changed together so the result lands where the preview showed it.
                            if (mIsFlipped) {
                                // Decompose the flipping transformation to rotate-flip-rotateBack
                                // Rotate the points from the position they are now(at the moment of cut) to the position
                                // they should be at the canvas is completely upright.
                                float[] rotatedPoints = new float[mCutRectPoints.length];
                                System.arraycopy(mCutRectPoints, 0, rotatedPoints, 0, mCutRectPoints.length);
                                Matrix m = new Matrix();
                                // Rotating the piece-local box corners by the canvas angle at cut
                                // time makes the box axis-aligned again, so its first and third
                                // corners give its width and height.
                                m.postRotate(mCanvasAngleAtCutTime);
                                m.mapPoints(rotatedPoints);
                                RectF cutRect = new RectF(rotatedPoints[0], rotatedPoints[1],
                                        rotatedPoints[2 * 2], rotatedPoints[2 * 2 + 1]);

                                int cutWidth = Math.round(cutRect.width());
                                int cutHeight = Math.round(cutRect.height());
                                int cutBitmapWidth = mCutBitmap.getWidth();
                                int cutBitmapHeight = mCutBitmap.getHeight();

                                // Save current cut bitmap in correct position using b-matrix
                                Bitmap b = Bitmap.createBitmap(cutWidth, cutHeight, Bitmap.Config.ARGB_8888);
                                Canvas bCv = new Canvas(b);
                                m.reset();
                                // The offset combines half the size difference between the piece
                                // bitmap and the box, which centers the box in the piece, with
                                // dxWithCanvas and dyWithCanvas, the shift between the box center
                                // and the piece center recorded at cut time.
                                float dx = (cutBitmapWidth - cutWidth) / 2f + dxWithCanvas;
                                float dy = (cutBitmapHeight - cutHeight) / 2f + dyWithCanvas;
                                // The piece is shifted so the box sits at the origin of b, rotated
                                // upright about b's center, and mirrored horizontally there; this
                                // matches the rotate-mirror step draw uses.
                                m.postTranslate(-dx, -dy);
                                m.postRotate(mCanvasAngleAtCutTime, cutWidth / 2f, cutHeight / 2f);
                                m.postScale(-1, 1, cutWidth / 2f, cutHeight / 2f);
                                bCv.drawBitmap(mCutBitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));

                                // Calculate compensate matrix which go from mMatrix to a new one
                                // that doesn't include flipping
                                RectF flipRect = new RectF(0, 0, cutWidth, cutHeight);
                                // The compensation applies the (dx, dy) shift inside the piece's
                                // own frame. It undoes the relative rotation and scale about the
                                // piece center, translates, and then reapplies scale and rotation,
                                // so the shift is not skewed by them.
                                mMatrix.mapRect(flipRect);
                                float flipRectCenterX = flipRect.centerX();
                                float flipRectCenterY = flipRect.centerY();
                                float dAngle = mAngle - mPaintCanvasView.getAngle();
                                float changedScale = mScale / mPaintCanvasView.getChangedScale();
                                mMatrix.postRotate(-dAngle, flipRectCenterX, flipRectCenterY);
                                mMatrix.postScale(1 / changedScale, 1 / changedScale, flipRectCenterX, flipRectCenterY);
                                mMatrix.postTranslate(dx, dy);
                                mMatrix.postScale(changedScale, changedScale, flipRectCenterX, flipRectCenterY);
                                mMatrix.postRotate(dAngle, flipRectCenterX, flipRectCenterY);

                                // Update rotate angle so cut bitmap has same angle to its new layer
                                // We also undo flippingTransformation because it's already put in b-matrix
                                RectF newRect = new RectF(0, 0, cutWidth, cutHeight);
                                mMatrix.mapRect(newRect);
                                float nwCenterX = newRect.centerX();
                                float newCenterY = newRect.centerY();
                                // b already holds the rotation by the canvas angle at cut time, so
                                // that angle is removed from mAngle and from mMatrix about the new
                                // piece center.
                                mAngle -= mCanvasAngleAtCutTime;
                                mMatrix.postRotate(-mCanvasAngleAtCutTime, nwCenterX, newCenterY);

                                // Update cut bitmap
                                mCutBitmap.recycle();
                                // The old piece bitmap is recycled before the reference is
                                // replaced; it must not be used afterwards.
                                mCutBitmap = b;
                            }

                            // Apply mMatrix to get translation. Need to apply mMatrix to get right translation
                            float[] fv = new float[9];
                            // Values 2 and 5 of the 3x3 array are the x and y translation.
                            mMatrix.getValues(fv);
                            float translationX = fv[2];
                            float translationY = fv[5];
                            //changedAngle
                            mAngle -= mPaintCanvasView.getAngle();
                            //changedScale
                            mScale /= mPaintCanvasView.getChangedScale();
                            // mAngle and mScale absorbed the canvas angle and scale at cut time;
                            // subtracting and dividing by the view's current values above makes
                            // them relative to the canvas for the stack item.
                            JniBitmapHolder holder = new JniBitmapHolder(mCutBitmap);
                            // The piece bounds mapped through mMatrix and rounded to whole pixels
                            // give the item's canvas-space rectangle.
                            RectF cutBounds = new RectF(0, 0, mCutBitmap.getWidth(), mCutBitmap.getHeight());
                            mMatrix.mapRect(cutBounds);
                            StackItemBitmapHolderMatrix cut = new StackItemBitmapHolderMatrix(
                                    mPaintCanvasView.getContext(),
                                    holder,
                                    new Rect(Math.round(cutBounds.left), Math.round(cutBounds.top),
                                            Math.round(cutBounds.right), Math.round(cutBounds.bottom)),
                                    0,
                                    0,
                                    false,
                                    mScale,
                                    mAngle,
                                    translationX,
                                    translationY,
                                    Palette.BRUSH_TYPE.TYPE_BITMAP);
                            // The cut path item and the placed piece are handed over together. The
                            // local state is then cleared so the next touch starts a new
                            // selection.
                            mPaintCanvasView.addCut(mStackItemPath, cut);
                            mPath.reset();
                            mCutRectF.set(0, 0, 0, 0);
                            mCutBitmap.recycle();
                            mCutBitmap = null;
                            mIsFlipped = false;
                        } else {
                            // Apply without a piece only shows a hint to select an area first.
                            ToastManager.getInstance(mPaintCanvasView.getContext()).show(R.string.select_cut_area);
                        }
                        break;
                    case 13:
                        // Flip only toggles the flag; draw reads it for the preview and apply
                        // bakes it into the bitmap.
                        mIsFlipped = !mIsFlipped;
                        break;
                    case 2:
                        // Nothing to do here...
                        break;
                    case 5:
                        // Nothing to do here...
                        break;
                    case 9:
                        // fall through
                    case 11:
                        // fall through
                    case 10:
                        // Shape changes are skipped while transforming and for the already
                        // selected button; otherwise the selected flag moves to this button.
                        if (mMode == MODE_TRANSFORM) break;
                        if (btn.mIsSelected) break;
                        mSelectedShape.mIsSelected = false;
                        btn.mIsSelected = true;
                        mSelectedShape = btn;
                        break;
                }
                mPaintCanvasView.invalidate();
                return true;
            }
        }
        // A selection is finished only when no piece exists and the gesture was not turned into
        // MODE_NONE by a button or a second finger.
        if (mCutBitmap == null && mMode == MODE_CUT) {
            // Lifting exactly on the anchor set in touchDownEvent means a rectangle or oval drag
            // with no size, and nothing is cut.
            if (mCutRectF.left == x && mCutRectF.top == y) {
                return true;
            }

            mCutRectF.right = x;
            mCutRectF.bottom = y;

            // Rectangle and oval rebuild mPath from mCutRectF in screen coordinates, and the lasso
            // adds a final segment to the lift point, so all three shapes reach the cut as one
            // path.
            switch (mSelectedShape.mType) {
                case 9:
                    mPath.lineTo(x, y);
                    break;
                case 10:
                    mPath.reset();
                    mPath.addRect(mCutRectF);
                    break;
                case 11:
                    mPath.reset();
                    mPath.addOval(mCutRectF);
                    break;
                default:
                    // Only the three shape types can be selected, so this return is not reached
                    // through the buttons.
                    return false;
            }
            // The four corners of the path bounds, in the order top-left, top-right, bottom-right,
            // bottom-left, are taken in screen space before mapping; with a rotated canvas they no
            // longer form an axis-aligned box in bitmap space.
            RectF pathRect = new RectF();
            mPath.computeBounds(pathRect, true);
            mCutRectPoints = new float[]{
                    pathRect.left, pathRect.top,
                    pathRect.right, pathRect.top,
                    pathRect.right, pathRect.bottom,
                    pathRect.left, pathRect.bottom
            };
            // Both the corners and the path are moved into canvas-bitmap coordinates, which the
            // cut call works in.
            matrixToBitmap.mapPoints(mCutRectPoints);
            mPath.transform(matrixToBitmap);
            // A null result means nothing was cut, and the selection is cleared below.
            Pair<Bitmap, StackItemPathV2> resolve = mPaintCanvasView.cut(mPath);
            if (resolve != null) {
                mMode = MODE_TRANSFORM;
                mCutBitmap = resolve.first;
                mStackItemPath = resolve.second;
                mCutRectF.set(resolve.second.getBounds());
                // Make the center of cutRectPoints as same as cutRect
                float cutPathCenterX = (mCutRectPoints[0] + mCutRectPoints[4]) / 2;
                // The difference between the selection box center and the center of the bounds
                // reported by the stack item is kept for the flip baking in the apply step.
                float cutPathCenterY = (mCutRectPoints[1] + mCutRectPoints[5]) / 2;
                float cutRectCenterX = mCutRectF.centerX();
                float cutRectCenterY = mCutRectF.centerY();
                dxWithCanvas = cutPathCenterX - cutRectCenterX;
                dyWithCanvas = cutPathCenterY - cutRectCenterY;

                // Subtracting the piece's top-left moves the path and the corners into piece-local
                // coordinates, where (0, 0) is the piece bitmap's origin; even array slots are x
                // and odd slots are y.
                float dx = mCutRectF.left;
                float dy = mCutRectF.top;
                mPath.offset(-dx, -dy);
                for (int i = 0; i < mCutRectPoints.length; i++) {
                    mCutRectPoints[i] -= i % 2 == 0 ? dx : dy;
                }
                // The piece is placed at its bitmap-space position and then mapped to the screen
                // by the view's draw matrix; this is the mMatrix that later gestures edit.
                mMatrix.reset();
                mMatrix.postTranslate(dx, dy);
                mMatrix.postConcat(mPaintCanvasView.getDrawMatrix());
                // The canvas angle and scale are folded in so mAngle and mScale describe the piece
                // as shown on screen; apply takes them out again.
                mAngle += mPaintCanvasView.getAngle();
                mScale *= mPaintCanvasView.getChangedScale();
                float[] mapRectPoint = new float[mCutRectPoints.length];
                System.arraycopy(mCutRectPoints, 0, mapRectPoint, 0, mCutRectPoints.length);
                mMatrix.mapPoints(mapRectPoint);
                // The screen box is built from the mapped top-left and bottom-right corners, and
                // its center is the pivot for rotate and scale.
                mTmpCutRect.set(new RectF(mapRectPoint[0], mapRectPoint[1], mapRectPoint[2 * 2], mapRectPoint[2 * 2 + 1]));
                mCanvasAngleAtCutTime = mPaintCanvasView.getAngle();
            } else {
                // After a failed cut the mode stays MODE_CUT, so the next touch starts a fresh
                // selection.
                mPath.reset();
                mCutRectF.set(0, 0, 0, 0);
            }
            mPaintCanvasView.invalidate();
        }
        return true;
    }

    @Override
    public boolean touchCancelEvent(float x, float y, Matrix matrixToBitmap) {
        // Cancelled gestures are not consumed and change no state here.
        return false;
    }

    @Override
    public boolean touchPointerDownEvent(int pointerId, float x, float y, Matrix matrixToBitmap) {
        // A second finger stops any selection or drag in progress by setting MODE_NONE, and the
        // event is not consumed.
        mMode = MODE_NONE;
        return false;
    }

    @Override
    public boolean touchPointerUpEvent(float x, float y, Matrix matrixToBitmap) {
        // Pointer-up and pinch scaling are not consumed by this cursor.
        return false;
    }

    @Override
    public boolean touchScale(float scaleFactor, float focusX, float focusY) {
        return false;
    }


    /**
     * Clears the selection. If a piece exists it is recycled, unflipped, and the active layer is
     * asked to rebuild its canvas at view size and redraw. Returns true only when that layer
     * redraw happened; mMode and mMatrix are left for touchDownEvent to reset.
     */
    private boolean reset() {
        mPath.reset();
        mCutRectF.set(0, 0, 0, 0);
        if (mCutBitmap != null) {
            mCutBitmap.recycle();
            mCutBitmap = null;
            mIsFlipped = false;
            // With no active layer the piece is still discarded, but false is returned, so callers
            // such as cancel go on to invalidate the view themselves.
            Layer layer = mPaintCanvasView.getActivatedLayer();
            if (layer != null) {
                layer.updateLayerCanvas(mPaintCanvasView.getWidth(), mPaintCanvasView.getHeight(), false);
                mPaintCanvasView.invalidatePaintCanvas();
                return true;
            }
        }
        return false;
    }
}
