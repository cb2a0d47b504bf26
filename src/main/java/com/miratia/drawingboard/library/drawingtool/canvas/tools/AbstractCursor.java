/*
 * Base for on-canvas cursor tools: it holds a cursor's centre, the angle of its button ring and
 * touch bookkeeping, and draws its buttons in a ring around that centre. Subclasses fill
 * mCursorBtnList and implement the abstract touch handlers, calling move and rotate to update the
 * centre and angle. draw places each button and stores that position in the button, so getButton
 * and CursorButton.pointInButton hit-test against where the buttons were last drawn. The inner
 * CursorButton draws its circles with the outer class's Paint, so that Paint's style and colour
 * change on every button drawn.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.RotationGestureDetector;

import java.util.ArrayList;

public abstract class AbstractCursor {
    /**
     * Static, so they are shared by every cursor; each constructor reads them again from the
     * view's resources.
     */
    protected static float RADIUS_OF_BUTTON;
    protected static float RADIUS_OF_SIGHT;
    protected static float CIRCLE_WIDTH_OF_SIGHT;
    protected CURSOR_TYPE mCursorType;
    protected float mCenterPosX;
    protected float mCenterPosY;
    /**
     * Angle in radians of the first button in the ring, measured from the +x axis; -π/4 puts it up
     * and to the right because screen y grows downward. rotate(x, y) replaces it.
     */
    protected double mRadian = -0.7853981633974483;
    protected boolean mIsRotating;
    protected float mTouchMoveX;
    protected float mTouchMoveY;
    /**
     * Offset between the touch-down point and the centre, subtracted in move so the cursor keeps
     * its place relative to the finger instead of jumping under it.
     */
    protected float mTouchDownOffsetX;
    protected float mTouchDownOffsetY;
    protected PaintCanvasView mPaintCanvasView;
    protected Paint mPaint;
    /**
     * Size of the view when the cursor was built; if the view has not been laid out yet these are
     * 0 and the cursor starts at (0, 0).
     */
    protected final int viewWidth;
    protected final int viewHeight;

    public enum CURSOR_TYPE {
        CURSOR_SYMMETRY,
        CURSOR_LINE_RULER,
        CURSOR_OVAL_RULER,
        CURSOR_PEN_TOOL,
        CURSOR_COLOR_PIPETTE,
        CURSOR_CUT,
        CURSOR_COPY,
        CURSOR_PEN,
    }

    /**
     * Buttons in ring order; null or empty makes draw paint nothing. getButton does not check for
     * null, so it expects this list to be set first.
     */
    protected ArrayList<CursorButton> mCursorBtnList;

    public AbstractCursor(PaintCanvasView paintCanvasView, CURSOR_TYPE cursorType) {
        Resources r = paintCanvasView.getContext().getResources();
        RADIUS_OF_BUTTON = r.getDimension(R.dimen.dp_17);
        RADIUS_OF_SIGHT = r.getDimension(R.dimen.dp_25);
        CIRCLE_WIDTH_OF_SIGHT = r.getDimension(R.dimen.dp_1dot2);

        mPaintCanvasView = paintCanvasView;
        mCursorType = cursorType;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT);

        viewWidth = paintCanvasView.getWidth();
        viewHeight = paintCanvasView.getHeight();

        mCenterPosX = viewWidth / 2f;
        mCenterPosY = viewHeight / 2f;
    }

    public abstract void release();

    public abstract boolean touchDownEvent(float x, float y, Matrix m);

    public abstract boolean touchMoveEvent(float x, float y, Matrix m);

    public abstract boolean touchUpEvent(float x, float y, Matrix m, boolean isValid);

    public abstract boolean touchCancelEvent(float x, float y, Matrix m);

    public abstract boolean touchPointerDownEvent(int count, float x, float y, Matrix m);

    public abstract boolean touchPointerUpEvent(float x, float y, Matrix m);

    public abstract boolean touchScale(float x, float y, float scale);

    public boolean rotateBegin(RotationGestureDetector detector) {
        return false;
    }

    public boolean rotate(float angle, RotationGestureDetector r) {
        return false;
    }

    public boolean rotateEnd(RotationGestureDetector r) {
        return false;
    }

    public boolean undo() {
        return false;
    }

    public boolean redo() {
        return false;
    }

    public boolean isUndoable() {
        return false;
    }

    public CURSOR_TYPE getCursorType() {
        return mCursorType;
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Lays the buttons on a circle of radius RADIUS_OF_SIGHT + 1.7 * RADIUS_OF_BUTTON around the
     * centre, starting at mRadian and stepping π/4 per button, so eight buttons make a full turn.
     * Example: with radii 25 and 17 px the distance is 25 + 28.9 = 53.9 px, and with mRadian =
     * -π/4 and centre (100, 100) the first button lands near (138.1, 61.9).
     */
    public void draw(Canvas canvas) {
        if (mCursorBtnList == null || mCursorBtnList.isEmpty()) {
            return;
        }
        // Restores the ring stroke width on the shared Paint before the buttons use it for their
        // outlines.
        mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT);

        float distanceFromButton = RADIUS_OF_SIGHT + RADIUS_OF_BUTTON * 1.7f;
        double radius = mRadian;
        CursorButton cb = getButton(CursorButton.BUTTON_DRAW_PATH);
        // While the draw-path button is held, every other button gets a fainter background; see
        // CursorButton.draw.
        boolean isHover = cb != null && cb.mIsPressed;
        for (CursorButton btn : mCursorBtnList) {
            float x = (float) (distanceFromButton * Math.cos(radius) + mCenterPosX);
            float y = (float) (distanceFromButton * Math.sin(radius) + mCenterPosY);
            btn.draw(x, y, canvas, isHover, true);
            radius += Math.PI * (double) 1.f / (double) 4;
        }
    }

    public boolean isRotating() {
        return mIsRotating;
    }

    /**
     * The centre follows the finger minus the offset captured at touch-down.
     */
    protected void move(float x, float y) {
        mCenterPosX = x - mTouchDownOffsetX;
        mCenterPosY = y - mTouchDownOffsetY;
    }

    /**
     * Points the first button toward (x, y) using atan2 of the vector from the centre; a touch
     * straight below the centre gives π/2. The whole view is then redrawn.
     */
    protected void rotate(float x, float y) {
        mRadian = Math.atan2(y - mCenterPosY, x - mCenterPosX);
        mPaintCanvasView.invalidate();
    }

    /**
     * Linear search returning the first button of the given type, or null if none matches.
     */
    protected CursorButton getButton(int type) {
        for (CursorButton btn : mCursorBtnList) {
            if (type == btn.mType) {
                return btn;
            }
        }
        return null;
    }

    /**
     * One round button in the ring: its type picks the icon, and mX and mY remember where it was
     * last drawn so touches can be tested against it.
     */
    class CursorButton {
        static final int BUTTON_TRANSLATE = 0;
        static final int BUTTON_DRAW_PATH = 1;
        static final int BUTTON_ROTATE = 2;
        static final int BUTTON_FIXED_RATIO = 3;
        static final int BUTTON_RESTORE = 4;

        static final int BUTTON_TRANSFORM = 5;
        static final int BUTTON_CLEAR = 6;
        static final int BUTTON_DONE = 7;
        static final int BUTTON_BACK = 8;

        static final int BUTTON_SELECTION_LASSOS = 9;
        static final int BUTTON_SELECTION_RECT = 10;
        static final int BUTTON_SELECTION_OVAL = 11;

        static final int BUTTON_ADD_STORAGE = 12;
        static final int BUTTON_FLIP = 13;

        final int mType;
        float mX;
        float mY;
        StateListDrawable mDrawable;
        float mRadius;
        boolean mIsPressed;
        boolean mIsSelected;
        final int[] sStateSel = {android.R.attr.state_selected};//选中状态。
        final int[] sStatePreSel = {android.R.attr.state_pressed, android.R.attr.state_selected};//选中的同时按下状态。
        final int[] sStateNor = {android.R.attr.state_empty};//常态
        final int[] sStatePre = {android.R.attr.state_pressed};//按下状态。

        CursorButton(int type) {
            mType = type;
            // The icon is drawn at 60% of the button radius, inside the background circle.
            mRadius = RADIUS_OF_BUTTON * 0.6f;
            int res = 0;
            switch (type) {
                case BUTTON_BACK:
                    res = R.drawable.selector_drawable_btn_back;
                    break;
                case BUTTON_CLEAR:
                    res = R.drawable.selector_ic_delete_forever;
                    break;
                case BUTTON_DONE:
                    res = R.drawable.selector_ic_done;
                    break;
                case BUTTON_DRAW_PATH:
                    res = R.drawable.selector_ic_brush;
                    break;
                case BUTTON_ROTATE:
                    res = R.drawable.selector_ic_rotate;
                    break;
                case BUTTON_FIXED_RATIO:
                    res = R.drawable.selector_ic_link;
                    break;
                case BUTTON_RESTORE:
                    res = R.drawable.selector_ic_restore;
                    break;
                case BUTTON_TRANSFORM:
                    res = R.drawable.selector_ic_transform;
                    break;
                case BUTTON_TRANSLATE:
                    res = R.drawable.selector_ic_move_arrows;
                    break;
                case BUTTON_SELECTION_LASSOS:
                    res = R.drawable.selector_ic_lassos;
                    break;
                case BUTTON_SELECTION_RECT:
                    res = R.drawable.selector_ic_selection_rect;
                    break;
                case BUTTON_SELECTION_OVAL:
                    res = R.drawable.selector_ic_selection_oval;
                    break;
                case BUTTON_ADD_STORAGE:
                    res = R.drawable.selector_ic_add_to_storage;
                    break;
                case BUTTON_FLIP:
                    res = R.drawable.selector_ic_flip;
                    break;
                default:
                    // unknown type: no icon
                    return;
            }
            // Cast to StateListDrawable so draw can switch between the pressed and selected
            // states.
            mDrawable = (StateListDrawable) AppCompatResources.getDrawable(mPaintCanvasView.getContext()
                    , res);
        }

        /**
         * Hit test against the full background radius rather than the smaller icon radius, using
         * the position from the last draw; before any draw, mX and mY are 0.
         */
        boolean pointInButton(float x, float y) {
            double d = Math.sqrt(Math.pow(mX - x, 2) + Math.pow(mY - y, 2));
            return d <= RADIUS_OF_BUTTON;
        }

        public void draw(float x, float y, Canvas canvas) {
            draw(x, y, canvas, false, true);
        }

        public void draw(float x, float y, Canvas canvas, boolean isHover, boolean drawBackground) {
            if (drawBackground) {
                mPaint.setStyle(Paint.Style.FILL);
                // The draw-path button always keeps the 0xCC-alpha fill; the others switch to 0x33
                // alpha while it is held.
                mPaint.setColor(mType == CursorButton.BUTTON_DRAW_PATH ? 0xCCFFFFFF :
                        isHover ? 0x33FFFFFF : 0xCCFFFFFF);
                canvas.drawCircle(x, y, RADIUS_OF_BUTTON, mPaint);

                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mIsPressed ? 0xFF383838 : 0xFF868686);
                canvas.drawCircle(x, y, RADIUS_OF_BUTTON, mPaint);
            }
            // Stored so that pointInButton tests the position just drawn.
            mX = x;
            mY = y;

            if (mDrawable != null) {
                // Maps mIsSelected and mIsPressed to one of the four state sets declared above.
                if (mIsSelected) {
                    if (mIsPressed) {
                        mDrawable.setState(sStatePreSel);
                    } else {
                        mDrawable.setState(sStateSel);
                    }
                } else {
                    mDrawable.setState(mIsPressed ? sStatePre : sStateNor);
                }

                // Square of side 2 * mRadius centred on (x, y), rounded to whole pixels.
                mDrawable.setBounds(Math.round(x - mRadius), Math.round(y - mRadius), Math.round(x + mRadius), Math.round(y + mRadius));
                mDrawable.draw(canvas);
            }
        }
    }
}
