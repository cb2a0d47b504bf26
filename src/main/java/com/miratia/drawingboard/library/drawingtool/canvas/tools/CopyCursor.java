/*
 * Lets the user outline a freehand, rectangular or oval region, copies those pixels through
 * PaintCanvasView.copy, and then moves, rotates, scales and mirrors the copy before pasting it
 * back as a new picture item or saving it through CmdSaveCopiedImage. touchDownEvent picks a
 * pressed button, a transform drag or a new selection. touchMoveEvent grows the outline or changes
 * mMatrix, and touchUpEvent finishes the copy or runs the pressed button's action. mCopyBitmap
 * being null or not separates selecting from transforming. mMatrix, mAngle and mScale include the
 * canvas rotation and zoom from copy time, and paste subtracts them again.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.data.command.request.CmdSaveCopiedImage;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolderMatrix;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.popup.GuidePopup;

import java.util.ArrayList;

/** 복사 커서
 * 영역을 선택하여 복사한 뒤 이동, 회전, 크기 조절, 반전을 거쳐 붙여넣는 커서.
 */
public class CopyCursor extends AbstractCursor {
    /**
     * With no mode, a touch was taken by a button or a second pointer, so moves and releases
     * neither extend a selection nor drag the copy.
     */
    private static final int MODE_NONE = 0;
    /**
     * Set on a down that starts a new outline while no copy exists.
     */
    private static final int MODE_COPY = 1;
    /**
     * Set on a down away from any button while a copy exists; moves then translate the copy.
     */
    private static final int MODE_TRANSFORM = 2;
    /**
     * Total scale of the copy: the canvas zoom at copy time multiplied by every scale-handle step,
     * divided by the current canvas zoom at paste.
     */
    private float mScale = 1;
    /**
     * Total rotation in degrees: the canvas angle at copy time plus every rotate-handle step,
     * minus the current canvas angle at paste.
     */
    private float mAngle;
    /**
     * Maps copied-bitmap pixels to view coordinates; the handles, the hole and the bitmap are all
     * drawn through it, and paste converts it into the new item's placement.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch matrix rebuilt on every flipped draw, so the hole path and the bitmap get the same
     * mirrored transform.
     */
    private final Matrix mTmpMatrix = new Matrix();
    /**
     * Four corners of the selection bounds as x,y pairs (top-left, top-right, bottom-right,
     * bottom-left), shifted to be relative to the copied bitmap's top-left, so indices 0/1, 2/3
     * and 4/5 are the flip, rotate and scale handle corners.
     */
    private float[] mCopyRectPoints;

    /**
     * Selection outline; drawn in view coordinates while selecting, then transformed by
     * canvasMatrix and offset into bitmap-local coordinates once the copy succeeds.
     */
    private final SavedPathV2 mPath = new SavedPathV2();
    private int mMode = MODE_NONE;
    /**
     * Used to erase the dimming under the selection shape so the copy is not darkened.
     */
    private final PorterDuffXfermode mClearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * While selecting it spans from the down point to the finger for rectangle and oval shapes;
     * after a copy it holds the rectangle returned with the bitmap, whose height-to-width ratio
     * drives the scale handle.
     */
    private final RectF mCopyRectF = new RectF();
    /**
     * Unrotated view-space box around the copy; its center is the pivot for rotating and scaling,
     * so translations offset it and the scale handle resizes it.
     */
    private final RectF mTmpCutRect = new RectF();
    /**
     * Exactly one of the shape buttons (9 freehand, 10 rectangle, 11 oval) is selected; it decides
     * how the outline is built and drawn.
     */
    private AbstractCursor.CursorButton mSelectedShape;

    /**
     * One paint is shared by every pass, so each pass sets its own style, color, xfermode and path
     * effect and resets the xfermode or effect it changed.
     */
    private Paint mPaint;
    /**
     * Equal dash and gap lengths of dp_2, for the outline drawn over the white line.
     */
    private final DashPathEffect mDashPath;
    
    /**
     * Non-null means a copy exists and the cursor is in the transform phase; it is recycled and
     * nulled by paste and reset.
     */
    private Bitmap mCopyBitmap;

    /**
     * Difference between the center of the canvas-mapped selection bounds and the center of the
     * returned copy rectangle; used to re-centre the content when a flip is baked in, and passed
     * to the storage command.
     */
    private float dxWithCanvas;
    private float dyWithCanvas;

    /**
     * Canvas angle when the copy was made, so mirroring happens about the image's own axes instead
     * of the screen's.
     */
    private float mCanvasAngleAtCopyTime;
    /**
     * Toggled by the flip button; it only changes drawing until paste draws a mirrored bitmap and
     * clears it.
     */
    private boolean mIsFlipped;

    /**
     * Buttons are stored in this order, and touchDownEvent scans them from last to first, so later
     * entries win where hit areas overlap.
     */
    CopyCursor(PaintCanvasView paintCanvasView) {
        super(paintCanvasView, CURSOR_TYPE.CURSOR_COPY);
        final Context context = paintCanvasView.getContext();
        // Bitmap filtering plus antialiasing keep the copy smooth when drawn rotated or scaled.
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint.setAntiAlias(true);
        float size = context.getResources().getDimension(R.dimen.dp_2);
        mDashPath = new DashPathEffect(new float[] {size, size}, 0);

        mCursorBtnList = new ArrayList<>();

        // 회전
        mCursorBtnList.add(new AbstractCursor.CursorButton(2));
        // 크기 조절
        mCursorBtnList.add(new AbstractCursor.CursorButton(5));
        // 좌우 반전
        mCursorBtnList.add(new AbstractCursor.CursorButton(13));

        // 닫기
        mCursorBtnList.add(new AbstractCursor.CursorButton(8));

        // 자유형, 사각형, 원형 선택 영역
        final AbstractCursor.CursorButton freeBtn = new AbstractCursor.CursorButton(9);
        mCursorBtnList.add(freeBtn);
        final AbstractCursor.CursorButton rectBtn = new AbstractCursor.CursorButton(10);
        mCursorBtnList.add(rectBtn);
        final AbstractCursor.CursorButton ovalBtn = new AbstractCursor.CursorButton(11);
        mCursorBtnList.add(ovalBtn);
        // 보관함에 저장
        mCursorBtnList.add(new AbstractCursor.CursorButton(12));
        // 선택 취소
        mCursorBtnList.add(new AbstractCursor.CursorButton(6));
        // 붙여넣기
        mCursorBtnList.add(new AbstractCursor.CursorButton(7));

        // Freehand is the starting shape; touchUpEvent later moves the selected flag from this
        // button to another shape button.
        freeBtn.mIsSelected = true;
        mSelectedShape = freeBtn;
    }

    /**
     * Draws one of two states, then the top toolbar. With a copy, it dims the view, erases the
     * selection shape at the copy's current transform, and draws the bitmap with the handles at
     * its mapped corners. Without a copy, it draws the outline as a solid white line with black
     * dashes on top, so it shows on light and dark pixels.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mCopyBitmap != null) {
            canvas.save();
            canvas.drawColor(0x4F000000);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setXfermode(mClearXfermode);
            canvas.save();
            /*
                복사 구멍에 있는 그림이 반전되었을때 그림을 뚫기 위한 path도 반전이 되어야 하는데
                path는 반전 관련 matrix를 파악할 수 없어서 그림을 반전시키는 matrix를 결합하여 반전을 시켰을때와 똑같이 처리함.
             */
            if (mIsFlipped) {
                // Midpoint of the bitmap-local top-left and bottom-right corners, the pivot of the
                // mirror.
                float centerX = (mCopyRectPoints[0] + mCopyRectPoints[4]) / 2;
                float centerY = (mCopyRectPoints[1] + mCopyRectPoints[5]) / 2;
                // Rotating by the copy-time angle, mirroring x, and rotating back puts the mirror
                // axis on the image's own axes; mMatrix is then applied after it, so the flip
                // happens in bitmap-local space.
                mTmpMatrix.reset();
                mTmpMatrix.postRotate(mCanvasAngleAtCopyTime, centerX, centerY);
                mTmpMatrix.postScale(-1, 1, centerX, centerY);
                mTmpMatrix.postRotate(-mCanvasAngleAtCopyTime, centerX, centerY);
                mTmpMatrix.postConcat(mMatrix);
                canvas.concat(mTmpMatrix);
            }
            else {
                canvas.concat(mMatrix);
            }
            // The path is in bitmap-local coordinates, so the concat above places the erased area
            // exactly under the bitmap.
            canvas.drawPath(mPath, mPaint);
            canvas.restore();
            // The xfermode must be cleared, or the bitmap would also erase pixels instead of
            // drawing.
            mPaint.setXfermode(null);
            if (mIsFlipped) {
                canvas.drawBitmap(mCopyBitmap, mTmpMatrix, mPaint);
            }
            else {
                canvas.drawBitmap(mCopyBitmap, mMatrix, mPaint);
            }

            canvas.restore();

            // Handles are placed with mMatrix alone, so they stay on the unflipped corners even
            // when the image is mirrored.
            if (mCursorBtnList != null && !mCursorBtnList.isEmpty() && mCopyRectPoints != null) {
                // mapPoints writes in place, so a copy keeps mCopyRectPoints bitmap-local for
                // later frames and for paste.
                float[] points = new float[mCopyRectPoints.length];
                System.arraycopy(mCopyRectPoints, 0, points, 0, mCopyRectPoints.length);
                mMatrix.mapPoints(points);

                for (AbstractCursor.CursorButton btn : mCursorBtnList) {
                    float x;
                    float y;
                    switch (btn.mType) {
                        // 회전: 우측 상단
                        case 2:
                            x = points[2];
                            y = points[3];
                            break;

                        // 크기 조절: 우측 하단
                        case 5:
                            x = points[4];
                            y = points[5];
                            break;

                        // 좌우 반전: 좌측 상단
                        case 13:
                            x = points[0];
                            y = points[1];
                            break;

                        // Every other button belongs to the toolbar drawn below.
                        default:
                            continue;
                    }

                    btn.draw(x, y, canvas);
                }
            }
        }
        else {
            // No copy yet, so only the outline being dragged is shown.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStrokeWidth(2);

            mPaint.setPathEffect(null);
            switch (mSelectedShape.mType) {
                case 9:
                    canvas.drawPath(mPath, mPaint);
                    break;

                case 10:
                    canvas.drawRect(mCopyRectF, mPaint);
                    break;

                case 11:
                    canvas.drawOval(mCopyRectF, mPaint);
                    break;
            }

            // The black dashes go over the white line, so the gaps show white.
            mPaint.setColor(0xFF000000);
            mPaint.setPathEffect(mDashPath);
            switch (mSelectedShape.mType) {
                case 9:
                    canvas.drawPath(mPath, mPaint);
                    break;

                case 10:
                    canvas.drawRect(mCopyRectF, mPaint);
                    break;

                case 11:
                    canvas.drawOval(mCopyRectF, mPaint);
                    break;
            }

            mPaint.setPathEffect(null);
        }

        // Toolbar strip is 2.4 button radii tall with a grey line under it; buttons sit at 1.2
        // radii from the top.
        if (mCursorBtnList != null && !mCursorBtnList.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xCCFFFFFF);
            RectF rectF = new RectF(0, 0, mPaintCanvasView.getWidth(), AbstractCursor.RADIUS_OF_BUTTON * 2 + AbstractCursor.RADIUS_OF_BUTTON * 0.4f);
            canvas.drawRect(rectF, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(0xFF868686);
            canvas.drawLine(0, rectF.bottom, mPaintCanvasView.getWidth(), rectF.bottom, mPaint);

            for (AbstractCursor.CursorButton btn : mCursorBtnList) {
                float x;
                float y = AbstractCursor.RADIUS_OF_BUTTON + AbstractCursor.RADIUS_OF_BUTTON * 0.2f;

                // Positions count from the right edge, apart from close on the left. With a width
                // of 1080, a radius of 50 and a sight width of 5, freehand is at 380, rectangle at
                // 490, oval at 600, storage at 785, deselect at 920, paste at 1005 and close at
                // 75.
                switch (btn.mType) {
                    case 6:
                        x = mPaintCanvasView.getWidth() - (AbstractCursor.RADIUS_OF_BUTTON * 3 + AbstractCursor.RADIUS_OF_BUTTON * 0.5f + AbstractCursor.CIRCLE_WIDTH_OF_SIGHT * 2);
                        break;

                    case 7:
                        x = mPaintCanvasView.getWidth() - (AbstractCursor.RADIUS_OF_BUTTON + AbstractCursor.RADIUS_OF_BUTTON * 0.5f);
                        break;

                    case 8:
                        x = AbstractCursor.RADIUS_OF_BUTTON + AbstractCursor.RADIUS_OF_BUTTON * 0.5f;
                        break;

                    case 9:
                        x = mPaintCanvasView.getWidth() - (AbstractCursor.RADIUS_OF_BUTTON * 13 + AbstractCursor.RADIUS_OF_BUTTON * 0.5f + AbstractCursor.CIRCLE_WIDTH_OF_SIGHT * 5);
                        break;

                    case 10:
                        x = mPaintCanvasView.getWidth() - (AbstractCursor.RADIUS_OF_BUTTON * 11 + AbstractCursor.RADIUS_OF_BUTTON * 0.5f + AbstractCursor.CIRCLE_WIDTH_OF_SIGHT * 3);
                        break;

                    case 11:
                        x = mPaintCanvasView.getWidth() - (AbstractCursor.RADIUS_OF_BUTTON * 9 + AbstractCursor.RADIUS_OF_BUTTON * 0.5f + AbstractCursor.CIRCLE_WIDTH_OF_SIGHT);
                        break;

                    case 12:
                        x = mPaintCanvasView.getWidth() - (AbstractCursor.RADIUS_OF_BUTTON * 5 + AbstractCursor.RADIUS_OF_BUTTON * 0.5f + AbstractCursor.CIRCLE_WIDTH_OF_SIGHT * 4);
                        break;

                    // Handle buttons 2, 5 and 13 are drawn at the image corners instead.
                    default:
                        continue;
                }

                btn.draw(x, y, canvas, true, false);
                // The selected shape gets a small red dot half a radius from the top, above its
                // button.
                if (btn.mIsSelected) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(0xFFFF0000);
                    canvas.drawCircle(x, AbstractCursor.RADIUS_OF_BUTTON * 0.5f, AbstractCursor.RADIUS_OF_BUTTON * 0.1f, mPaint);
                }
            }
        }
    }

    /**
     * Hit-tests buttons from last to first. Image handles react only while a copy exists;
     * otherwise the scan goes on and the touch may start a selection. Shape buttons can be pressed
     * only before a copy and when not already selected, and any other press of them is swallowed
     * without effect. A touch on no button drags the copy if one exists, or else starts a new
     * outline.
     */
    @Override
    public boolean touchDownEvent(float x, float y, Matrix canvasMatrix) {
        for (int i = mCursorBtnList.size() - 1; i >= 0; --i) {
            AbstractCursor.CursorButton btn = mCursorBtnList.get(i);
            if (btn.pointInButton(x, y)) {
                switch (btn.mType) {
                    // 회전
                    case 2:
                        if (mCopyBitmap == null) {
                            continue;
                        }
                        // Rotation measures angles from this touch point around the pivot.
                        mTouchMoveX = x;
                        mTouchMoveY = y;
                        break;

                    // 크기 조절
                    case 5:
                        if (mCopyBitmap == null) {
                            continue;
                        }
                        // Scaling tracks the handle's own position, with the finger's offset kept
                        // apart, so the corner does not jump to the finger on the first move.
                        mTouchMoveX = btn.mX;
                        mTouchMoveY = btn.mY;
                        mTouchDownOffsetX = x - mTouchMoveX;
                        mTouchDownOffsetY = y - mTouchMoveY;
                        break;

                    // 좌우 반전
                    case 13:
                        if (mCopyBitmap == null) {
                            continue;
                        }
                        // Flip only marks the button pressed; the toggle happens on release.
                        break;

                    // 선택 영역 모양은 복사 전이고 선택되지 않은 경우에만 누를 수 있다.
                    case 9:
                    case 10:
                    case 11:
                        if (mCopyBitmap == null && !btn.mIsSelected) {
                            break;
                        }
                        mMode = MODE_NONE;
                        return true;

                    default:
                        break;
                }

                // Actions run on release, or on move for rotate and scale; MODE_NONE keeps this
                // touch from also dragging or selecting.
                btn.mIsPressed = true;
                mPaintCanvasView.invalidate();
                mMode = MODE_NONE;
                return true;
            }
        }

        // Any touch away from the buttons drags the copy; there is no test that it lands on the
        // image.
        if (mCopyBitmap != null) {
            mMode = MODE_TRANSFORM;
            mTouchMoveX = x;
            mTouchMoveY = y;
        }
        else {
            // A new selection clears the transform state that reset leaves behind from the
            // previous copy.
            mMode = MODE_COPY;
            mScale = 1;
            mAngle = 0;
            mMatrix.reset();
            switch (mSelectedShape.mType) {
                case 9:
                    mTouchMoveX = x;
                    mTouchMoveY = y;
                    mPath.reset();
                    mPath.moveTo(x, y);
                    break;

                case 10:
                case 11:
                    // Rectangle and oval start with zero size at the down point, which
                    // touchUpEvent uses to detect a plain tap.
                    mCopyRectF.set(x, y, x, y);
                    break;
            }
        }

        return true;
    }

    /**
     * A pressed button takes the move first and stops further handling. Rotate and scale change
     * mMatrix around the center of mTmpCutRect. Any other pressed button loses its pressed state
     * when the finger leaves it, which cancels its release action. Without a pressed button, the
     * mode either extends the outline or translates the copy.
     */
    @Override
    public boolean touchMoveEvent(float x, float y, Matrix canvasMatrix) {
        for (AbstractCursor.CursorButton btn : mCursorBtnList) {
            if (btn.mIsPressed) {
                /*
                cutRect의 centerX()와 centerY()를 회전 중심으로 사용함.
                크기 조절 중에는 cutRect가 바뀌므로 중심을 미리 변수에 저장해 둔다.
                 */
                float centerX = mTmpCutRect.centerX();
                float centerY = mTmpCutRect.centerY();

                switch (btn.mType) {
                    // 크기 조절
                    case 5:
                        // Height-to-width ratio of the copied rectangle, used to keep the aspect
                        // ratio; above 1 means taller than wide.
                        float longSideSlope = mCopyRectF.height() / mCopyRectF.width();
                        float tmpCurX = x - mTouchDownOffsetX;
                        float tmpCurY = y - mTouchDownOffsetY;

                        double rad = Math.toRadians(mAngle);
                        //현재 회전되어있는 사각형을 회전되지 않은 상태로 만들어서 단순하게 계산예정

                        float beforeX = (float)((mTouchMoveX - centerX) * Math.cos(-rad) - (mTouchMoveY - centerY) * Math.sin(-rad)) + centerX;
                        float beforeY = (float)((mTouchMoveX - centerX) * Math.sin(-rad) + (mTouchMoveY - centerY) * Math.cos(-rad)) + centerY;
                        float curX = (float)((tmpCurX - centerX) * Math.cos(-rad) - (tmpCurY - centerY) * Math.sin(-rad)) + centerX;
                        float curY = (float)((tmpCurX - centerX) * Math.sin(-rad) + (tmpCurY - centerY) * Math.cos(-rad)) + centerY;

                        //오프셋만큼 줄이거나 키웠을때 변화되는 길이
                        float width = Math.max(curX - beforeX, curY - beforeY);

                        RectF tmpOriRectF = new RectF(mTmpCutRect);
                        //회전 중심을 기준으로 좌표 설정
                        //아래는 높이가 긴 경우로, 높이를 기준으로 update
                        if (longSideSlope > 1) {
                            mTmpCutRect.top -= width;
                            mTmpCutRect.bottom += width;

                            //실시간으로 변화되는 너비를 사용하여 반대쪽 변 길이를 재설정한다.
                            //실시간으로 변화되는 영역의 비율을 유지하여야 h값이 작아졌을때 w값이 너무 커지는 등의 일이 없다.
                            width /= longSideSlope;
                            mTmpCutRect.left -= width;
                            mTmpCutRect.right += width;

                            //이미지가 너무 작아지지 않도록 제한한다.
                            //너비가 회전중심과 오프셋을 기준으로 생각했을때 원형 버튼의 반지름을 넘기도록 한다.
                            if (mTmpCutRect.right < centerX + AbstractCursor.RADIUS_OF_BUTTON) {
                                mTmpCutRect.left = centerX - AbstractCursor.RADIUS_OF_BUTTON;
                                mTmpCutRect.right = centerX + AbstractCursor.RADIUS_OF_BUTTON;

                                mTmpCutRect.top = centerY - AbstractCursor.RADIUS_OF_BUTTON * longSideSlope;
                                mTmpCutRect.bottom = centerY + AbstractCursor.RADIUS_OF_BUTTON * longSideSlope;
                            }
                        }

                        //위와 동일함.
                        //밑의 경우는 너비가 긴축을 기준으로 한다.
                        else {
                            mTmpCutRect.left -= width;
                            mTmpCutRect.right += width;

                            width *= longSideSlope;
                            mTmpCutRect.top -= width;
                            mTmpCutRect.bottom += width;

                            if (mTmpCutRect.bottom < centerY + AbstractCursor.RADIUS_OF_BUTTON) {
                                mTmpCutRect.top = centerY - AbstractCursor.RADIUS_OF_BUTTON;
                                mTmpCutRect.bottom = centerY + AbstractCursor.RADIUS_OF_BUTTON;

                                mTmpCutRect.left = centerX - AbstractCursor.RADIUS_OF_BUTTON / longSideSlope;
                                mTmpCutRect.right = centerX + AbstractCursor.RADIUS_OF_BUTTON / longSideSlope;
                            }
                        }

                        //사각형의 좌표들이 회전중심과 기존의 변화랑을 가지고 있으니 회전을 무시하고 사각형의 길이 등을 통해 위치를 다시 잡을 필요가 없다.
                        //우측하단 포인트만 따로 뽑아내서 이 포인트를 회전시켜 포인트를 다시 가져오면 됨.
                        mTouchMoveX = (float)((mTmpCutRect.right - centerX) * Math.cos(rad) - (mTmpCutRect.bottom - centerY) * Math.sin(rad)) + centerX;
                        mTouchMoveY = (float)((mTmpCutRect.right - centerX) * Math.sin(rad) + (mTmpCutRect.bottom - centerY) * Math.cos(rad)) + centerY;

                        //cutRect가 변한 비율만큼 이미지 matrix를 키운다
                        float tmpScale = mTmpCutRect.width() / tmpOriRectF.width();
                        mMatrix.postScale(tmpScale, tmpScale, centerX, centerY);

                        //회전과 줌에 대한 정보를 추가해준다.
                        mScale *= tmpScale;
                        break;

                    // 회전
                    case 2:
                        // Both angles come from atan2 around the pivot, so their difference is the
                        // swing of the finger since the last event, in degrees.
                        float rad1 = (float) Math.atan2(mTouchMoveY - centerY, mTouchMoveX - centerX);
                        float rad2 = (float) Math.atan2(y - centerY, x - centerX);

                        mTouchMoveX = x;
                        mTouchMoveY = y;

                        float rotAngle = (float) (Math.toDegrees(rad2) - Math.toDegrees(rad1));
                        mAngle += rotAngle;
                        mMatrix.postRotate(rotAngle, centerX, centerY);
                        break;

                    default:
                        if (!btn.pointInButton(x, y)) {
                            btn.mIsPressed = false;
                        }
                }

                mPaintCanvasView.invalidate();
                return true;
            }
        }

        switch (mMode) {
            case MODE_COPY:
                switch (mSelectedShape.mType) {
                    case 9:
                        // Freehand smoothing uses the previous point as the control point and the
                        // midpoint as the end. From (0,0) to a finger at (10,4), the curve ends at
                        // (5,2).
                        float qx = (mTouchMoveX + x) / 2f;
                        float qy = (mTouchMoveY + y) / 2f;
                        mPath.quadTo(mTouchMoveX, mTouchMoveY, qx, qy);
                        mTouchMoveX = x;
                        mTouchMoveY = y;
                        break;

                    case 10:
                    case 11:
                        mCopyRectF.right = x;
                        mCopyRectF.bottom = y;
                        break;
                }
                break;

            case MODE_TRANSFORM:
                //이동만 시키는 경우임.
                if (mCopyBitmap != null) {
                    // The pivot box moves with the image so later rotations and scales stay
                    // centred on it.
                    float tmpDx = x - mTouchMoveX;
                    float tmpDy = y - mTouchMoveY;

                    mMatrix.postTranslate(tmpDx, tmpDy);
                    mTmpCutRect.offset(tmpDx, tmpDy);
                    mTouchMoveX = x;
                    mTouchMoveY = y;
                }
                break;
        }

        mPaintCanvasView.invalidate();
        return true;
    }

    /**
     * A pressed button runs its action here and consumes the release. Otherwise a release in copy
     * mode closes the outline, records its corners in canvas space, and asks the view to copy
     * those pixels. On success it sets up mMatrix, mAngle and mScale so the copy shows exactly
     * where it was taken. On failure it clears the outline.
     */
    @Override
    public boolean touchUpEvent(float x, float y, Matrix canvasMatrix, boolean longPressed) {
        for (AbstractCursor.CursorButton btn : mCursorBtnList) {
            if (btn.mIsPressed) {
                btn.mIsPressed = false;
                switch (btn.mType) {
                    // 선택 취소
                    case 6:
                        // reset returns true only after dropping a copy and redrawing the layer;
                        // otherwise control falls through to the plain invalidate.
                        if (reset()) {
                            return true;
                        }
                        break;

                    case 9:
                    case 10:
                    case 11:
                        // The selected flag moves to this shape, so exactly one shape button stays
                        // selected.
                        if (mMode != MODE_TRANSFORM && !btn.mIsSelected) {
                            mSelectedShape.mIsSelected = false;
                            btn.mIsSelected = true;
                            mSelectedShape = btn;
                        }
                        break;

                    // 붙여넣기
                    case 7:
                        if (mCopyBitmap != null) {
                            /*
                            mMatrix(=image matrix)의 좌표는 화면에 표시되는 좌표를 기준으로 만들어진 사각형의 좌표이므로 이 좌표들을 역산하여 실제 좌표로 바꾸어야함.
                            소수점으로 표현되는 좌표이기 때문에 rect 등으로 사용하면 0.5의 오류로 좌표들이 사라지기도 함.
                            그렇기 때문에 정수 좌표보다는 부동소수의 형태가 더 적당함.
                            Android는 x축과 y축을 다 가질수있는 rect 형태는 RectF형태밖에 없어서
                            이 친구로 좌표를 표현하여야 오류가 존재하지 않음
                             */
                            Matrix drawMatrix = mPaintCanvasView.getDrawMatrix();

                            //역행렬을 만들어서 곱해줌.
                            Matrix invertMatrix = new Matrix();
                            drawMatrix.invert(invertMatrix);
                            mMatrix.postConcat(invertMatrix);

                            // A flip is baked into a new bitmap. Its size is the box spanned by
                            // corners 0 and 4 after rotating them by the copy-time angle. The old
                            // pixels are shifted by dxWithCanvas plus half the size difference,
                            // rotated by that angle and mirrored about the new bitmap's center.
                            if (mIsFlipped) {
                                float[] copyRectPoints = new float[mCopyRectPoints.length];
                                System.arraycopy(mCopyRectPoints, 0, copyRectPoints, 0, mCopyRectPoints.length);

                                Matrix matrix = new Matrix();
                                matrix.postRotate(mCanvasAngleAtCopyTime);
                                matrix.mapPoints(copyRectPoints);

                                RectF myCopyRectF = new RectF(copyRectPoints[0], copyRectPoints[1], copyRectPoints[4], copyRectPoints[5]);
                                int width = Math.round(myCopyRectF.width());
                                int height = Math.round(myCopyRectF.height());
                                int bitmapWidth = mCopyBitmap.getWidth();
                                int bitmapHeight = mCopyBitmap.getHeight();
                                Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas tmpCanvas = new Canvas(tmpBitmap);

                                matrix.reset();
                                float tmpDx = dxWithCanvas + (bitmapWidth - width) / 2f;
                                float tmpDy = dyWithCanvas + (bitmapHeight - height) / 2f;
                                matrix.postTranslate(-tmpDx, -tmpDy);
                                matrix.postRotate(mCanvasAngleAtCopyTime, width / 2f, height / 2f);
                                matrix.postScale(-1, 1, width / 2f, height / 2f);
                                tmpCanvas.drawBitmap(mCopyBitmap, matrix, null);

                                /*
                                이미지가 반전되어 발생된 오차를 바로잡기 위한 코드
                                 */
                                RectF tmpRectF = new RectF(0, 0, width, height);
                                mMatrix.mapRect(tmpRectF);
                                float centX = tmpRectF.centerX();
                                float centY = tmpRectF.centerY();
                                float tmpAngle = mAngle - mPaintCanvasView.getAngle();
                                float tmpScale = mScale / mPaintCanvasView.getChangedScale();
                                mMatrix.postRotate(-tmpAngle, centX, centY);
                                mMatrix.postScale(1 / tmpScale, 1 / tmpScale, centX, centY);
                                mMatrix.postTranslate(tmpDx, tmpDy);

                                mMatrix.postScale(tmpScale, tmpScale, centX, centY);
                                mMatrix.postRotate(tmpAngle, centX, centY);
                                tmpRectF = new RectF(0, 0, width, height);
                                mMatrix.mapRect(tmpRectF);
                                centX = tmpRectF.centerX();
                                centY = tmpRectF.centerY();

                                // The new bitmap's pixels already carry the copy-time canvas
                                // rotation, so it is taken out of both the matrix and mAngle.
                                mAngle -= mCanvasAngleAtCopyTime;
                                mMatrix.postRotate(-mCanvasAngleAtCopyTime, centX, centY);
                                mCopyBitmap.recycle();
                                mCopyBitmap = tmpBitmap;
                            }

                            // The matrix translation components are passed to the new item along
                            // with the scale and angle.
                            float[] v = new float[9];
                            mMatrix.getValues(v);
                            float px = v[Matrix.MTRANS_X];
                            float py = v[Matrix.MTRANS_Y];

                            //각도와 크기에 캔버스의 회전과 줌 정보가 포함되어 있으므로 이를 빼준다.
                            mAngle -= mPaintCanvasView.getAngle();
                            mScale /= mPaintCanvasView.getChangedScale();
                            JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(mCopyBitmap);
                            // The bitmap bounds under mMatrix, rounded to whole pixels, become the
                            // item's rectangle.
                            RectF imageTmpRect = new RectF(0, 0, mCopyBitmap.getWidth(), mCopyBitmap.getHeight());
                            mMatrix.mapRect(imageTmpRect);
                            StackItemBitmapHolderMatrix newItem = new StackItemBitmapHolderMatrix(mPaintCanvasView.getContext(),
                                    jniBitmapHolder,
                                    new Rect(Math.round(imageTmpRect.left), Math.round(imageTmpRect.top), Math.round(imageTmpRect.right), Math.round(imageTmpRect.bottom)),
                                    0, 0, false, mScale, mAngle, px, py, Palette.BRUSH_TYPE.TYPE_BITMAP);
                            mPaintCanvasView.addPicture(newItem, false);

                            // Back to the selecting phase; mMatrix, mAngle and mScale are cleared
                            // on the next selection's down.
                            mPath.reset();
                            mCopyRectF.set(0, 0, 0, 0);
                            mCopyBitmap.recycle();
                            mCopyBitmap = null;
                            mIsFlipped = false;
                        }
                        else {
                            ToastManager.getInstance(mPaintCanvasView.getContext()).show(R.string.select_copy_area);
                        }
                        break;

                    // 좌우 반전
                    case 13:
                        // Only flips the drawing; the pixels change when paste bakes the flip in.
                        mIsFlipped = !mIsFlipped;
                        break;

                    // 보관함에 저장
                    case 12:
                        addToStorage();
                        break;

                    // 닫기
                    case 8:
                        // Hides this cursor and drops any copy in progress.
                        mPaintCanvasView.showCursor(mCursorType, false);
                        reset();
                        break;
                }
                mPaintCanvasView.invalidate();
                return true;
            }
        }

        //copy mode 일때
        if (mCopyBitmap == null && mMode == MODE_COPY) {
            if (mCopyRectF.left == x && mCopyRectF.top == y) {
                return true;
            }

            mCopyRectF.right = x;
            mCopyRectF.bottom = y;

            switch (mSelectedShape.mType) {
                case 9:
                    // Freehand ends with a straight segment to the release point.
                    mPath.lineTo(x, y);
                    break;

                case 10:
                    // Rectangle and oval outlines are rebuilt from the final box, which may be
                    // inverted if dragged up or left.
                    mPath.reset();
                    mPath.addRect(mCopyRectF);
                    break;

                case 11:
                    mPath.reset();
                    mPath.addOval(mCopyRectF);
                    break;

                default:
                    return false;
            }

            // Corners of the outline bounds go through canvasMatrix, the same transform applied to
            // the path next, so both share one space.
            RectF rectF = new RectF();
            mPath.computeBounds(rectF, true);
            mCopyRectPoints = new float[] {
                    rectF.left, rectF.top, rectF.right, rectF.top, rectF.right, rectF.bottom, rectF.left, rectF.bottom
            };
            canvasMatrix.mapPoints(mCopyRectPoints);

            mPath.transform(canvasMatrix);

            // The view returns the copied bitmap with its rectangle, or null on failure.
            Pair<Bitmap, RectF> ret = mPaintCanvasView.copy(mPath);
            if (ret != null) {
                mMode = MODE_TRANSFORM;
                mCopyBitmap = ret.first;
                mCopyRectF.set(ret.second);

                // Example: bounds centred at (150,100) and a returned rectangle centred at
                // (148,100) give offsets of 2 and 0.
                float centerX = (mCopyRectPoints[0] + mCopyRectPoints[4]) / 2;
                float centerY = (mCopyRectPoints[1] + mCopyRectPoints[5]) / 2;
                float tmpCenterX = mCopyRectF.centerX();
                float tmpCenterY = mCopyRectF.centerY();
                dxWithCanvas = centerX - tmpCenterX;
                dyWithCanvas = centerY - tmpCenterY;

                // Path and corners are shifted by the returned rectangle's top-left so they become
                // bitmap-local; even indices are x and odd indices are y.
                float tmpDx = mCopyRectF.left;
                float tmpDy = mCopyRectF.top;
                mPath.offset(-tmpDx, -tmpDy);
                for (int i = 0; i < mCopyRectPoints.length; ++i) {
                    mCopyRectPoints[i] -= i % 2 == 0 ? tmpDx : tmpDy;
                }
                /*
                    여기서는 Canvas의 회전과 줌 등의 기능을 모두 포함한 상황에서 mMatrix를 새로 만들기 때문에 모든 이미지가 회전한 정보등을 가지고 있게 된다
                    캔버스의 회전과 줌 정보는 붙여넣을 때 다시 빼준다.
                 */
                mMatrix.reset();
                mMatrix.postTranslate(tmpDx, tmpDy);
                mMatrix.postConcat(mPaintCanvasView.getDrawMatrix());

                // Adds the canvas angle and zoom to the reset values of 0 and 1; paste subtracts
                // the current ones.
                mAngle += mPaintCanvasView.getAngle();
                mScale *= mPaintCanvasView.getChangedScale();

                // Maps the bitmap-local corners to view space; the box from the top-left to the
                // bottom-right corner gives the pivot for rotate and scale.
                float[] arr = new float[mCopyRectPoints.length];
                System.arraycopy(mCopyRectPoints, 0, arr, 0, mCopyRectPoints.length);
                mMatrix.mapPoints(arr);
                mTmpCutRect.set(new RectF(arr[0], arr[1], arr[4], arr[5]));
                mCanvasAngleAtCopyTime = mPaintCanvasView.getAngle();
            }
            else {
                //복사에 실패하면 처음 상태로 되돌린다.
                mPath.reset();
                mCopyRectF.set(0, 0, 0, 0);
            }

            mPaintCanvasView.invalidate();
        }
        return true;
    }

    /**
     * A second finger stops any drag or outline in progress; returning false leaves the event
     * unhandled by this cursor.
     */
    @Override
    public boolean touchPointerDownEvent(int pointerId, float x, float y, Matrix canvasMatrix) {
        mMode = MODE_NONE;
        return false;
    }

    /**
     * Cancel, pointer up and scale gestures are not handled by this cursor.
     */
    @Override
    public boolean touchCancelEvent(float x, float y, Matrix canvasMatrix) {
        return false;
    }

    @Override
    public boolean touchPointerUpEvent(float x, float y, Matrix canvasMatrix) {
        return false;
    }

    @Override
    public boolean touchScale(float x, float y, float scale) {
        return false;
    }

    /**
     * Sends the copy's bitmap, corners, copy-time angle, offsets and flip flag to the storage
     * command, and shows a loading dialog that the callback hides. On success, a guide popup
     * appears until the preference flag is set, with a Korean or English image chosen by locale
     * language; after that a toast appears. Result -3 reports low memory, -4 shows a low-storage
     * alert, and other codes only hide the dialog.
     */
    private void addToStorage() {
        if (mCopyBitmap != null) {
            CmdSaveCopiedImage command = new CmdSaveCopiedImage(mPaintCanvasView.getContext());
            command.setCopyBitmap(mCopyBitmap);
            command.setCopyRectPoints(mCopyRectPoints);
            command.setCanvasAngleAtCopyTime(mCanvasAngleAtCopyTime);
            command.setDxDyWithCanvas(dxWithCanvas, dyWithCanvas);
            command.setIsFlipped(mIsFlipped);
            command.execute(command1 -> {
                mPaintCanvasView.hideLoadingDialog();
                Context context1 = command1.getContext();
                int result = command1.getResultCode();
                switch (result) {
                    // 성공
                    case 0:
                        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getsInstance(context1);
                        if (!sharedPreferencesManager.getBooleanValue("PREF_KEY_IS_SHOWN_STORAGE_GUIDE", false)) {
                            String language = context1.getResources().getConfiguration().locale.getLanguage();
                            boolean isKorean = TextUtils.equals(language, "ko");
                            int res = R.drawable.storage_guide;
                            if (!isKorean) {
                                res = R.drawable.storage_guide_en;
                            }
                            new GuidePopup(context1, "PREF_KEY_IS_SHOWN_STORAGE_GUIDE", R.string.storage_guide, res).show();
                        }
                        else {
                            ToastManager.getInstance(mPaintCanvasView.getContext()).show(R.string.success_to_add_storage);
                        }
                        break;

                    // 메모리 부족
                    case -3:
                        EtcUtils.notifyOutOfMemory(context1, R.string.out_of_memory);
                        break;

                    // 저장 공간 부족
                    case -4:
                        AlertPopup alertPopup = new AlertPopup(context1);
                        alertPopup.setMessage(R.string.not_enough_storage2);
                        alertPopup.setPositiveButton(R.string.confirm, null);
                        alertPopup.show();
                        break;
                }
                return true;
            });
            mPaintCanvasView.showLoadingDialog();
        }
        else {
            ToastManager.getInstance(mPaintCanvasView.getContext()).show(R.string.select_copy_area);
        }
    }

    /**
     * A configuration change discards any selection or copy.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reset();
    }

    /**
     * Clears the outline. If a copy existed, it recycles the bitmap, clears the flip, and redraws
     * the activated layer. Returns true only when that redraw ran, which lets the deselect button
     * skip its own invalidate. mMode, mMatrix, mAngle and mScale are left as they are until the
     * next selection starts.
     */
    private boolean reset() {
        mPath.reset();
        mCopyRectF.set(0, 0, 0, 0);
        if (mCopyBitmap != null) {
            mCopyBitmap.recycle();
            mCopyBitmap = null;
            mIsFlipped = false;

            Layer layer = mPaintCanvasView.getActivatedLayer();
            if (layer != null) {
                layer.updateLayerCanvas(mPaintCanvasView.getWidth(), mPaintCanvasView.getHeight(), false);
                mPaintCanvasView.invalidatePaintCanvas();
                return true;
            }
        }
        return false;
    }

    /**
     * Releasing the cursor recycles any held copy through reset.
     */
    @Override
    public void release() {
        reset();
    }
}
