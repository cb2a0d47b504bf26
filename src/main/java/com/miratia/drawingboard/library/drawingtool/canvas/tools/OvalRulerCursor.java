/*
 * Implements an on-screen elliptical ruler that the user can move, resize, rotate and trace along
 * to draw arcs that follow its outline. The oval is stored as an axis-aligned rectangle,
 * mOvalRect, in view coordinates, plus a rotation mRadian about its centre. For hit testing,
 * touches are rotated by -mRadian into that rectangle's frame, and positions are rotated forward
 * again for drawing. touchDownEvent picks a mode (button press, edge tracing or moving), and the
 * later move and up events act only on that mode. Edge tracing builds an arc path in the oval's
 * frame, maps it through the view inverse and the rotation, and hands it to the PaintCanvasView
 * down, move and up callbacks.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.MathUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;

import java.util.ArrayList;

public class OvalRulerCursor extends AbstractCursor {
  /**
   * Modes set in touchDownEvent: MODE_DRAW_LINE traces the outline and MODE_MOVE drags the oval.
   * Button drags run while the mode stays MODE_NONE.
   */
  private static final int MODE_NONE = 0;
  private static final int MODE_MOVE = 1;
  private static final int MODE_DRAW_LINE = 2;

  /**
   * Pixel height of the text "90" at the label size, used to lift the angle label's baseline
   * slightly above the centre dot.
   */
  private final int mTextHeight;
  private final TextPaint mTextPaint;
  /**
   * Height-to-width ratio kept while the ratio lock is on. It is captured when the lock button is
   * released and set to 1 by reset.
   */
  private float mRatio;
  /**
   * Oval bounds in view coordinates before rotation; the rotation lives only in mRadian and is
   * applied around this rectangle's centre.
   */
  private RectF mOvalRect;
  private RectF mOvalGuideLineRect;

  /**
   * Parametric angle where the current trace began; it is replaced when the tracing direction
   * reverses.
   */
  private double mStartAngle;
  /**
   * Parametric angle, from 0 to 360, of the last traced point; the next arc segment starts here.
   */
  private double mPrevEAngle;
  /**
   * Sweep of the last appended segment, compared by sign with the next sweep to detect a change of
   * direction.
   */
  private double mPrevAngleGab;
  /**
   * Rotation in degrees gathered from small finger motions until at least one whole degree can be
   * applied.
   */
  private float mSumAngle;
  /**
   * View-inverse matrix with the oval's rotation appended, set when a trace starts and used to
   * carry the arc path into document coordinates.
   */
  private final Matrix mMatrix = new Matrix();
  /**
   * Last outline point under the finger in the oval's unrotated frame, or null when no trace is
   * running.
   */
  private float[] mIntersectionPoints;

  private int mMode = MODE_NONE;

  /**
   * One sixth of the dp_100 dimension. It serves both as the label text size and as the largest
   * distance from the outline at which a touch starts tracing.
   */
  private final int TOUCH_PADDING;

  /**
   * Copy of mArcPath mapped to document space for each move callback, so that mArcPath itself
   * stays in the oval frame and can keep growing.
   */
  private final SavedPathV2 mTempArcPath = new SavedPathV2();
  /**
   * Arc traced so far, built in the oval's unrotated view frame.
   */
  private final SavedPathV2 mArcPath = new SavedPathV2();

  public OvalRulerCursor(PaintCanvasView paintCanvasView) {
    super(paintCanvasView, CURSOR_TYPE.CURSOR_OVAL_RULER);
    // The starting oval is a circle of radius size, centred on the inherited centre position.
    final int size = paintCanvasView.getContext().getResources().getDimensionPixelSize(R.dimen.dp_100);
    TOUCH_PADDING = size / 6;
    mPaint.setStrokeCap(Paint.Cap.ROUND);

    mTextPaint = new TextPaint();
    mTextPaint.setAntiAlias(true);
    mTextPaint.setTextAlign(Paint.Align.CENTER);
    mTextPaint.setTextSize(TOUCH_PADDING);
    mTextPaint.setColor(0xff868686);

    final Rect textRect = new Rect();
    mTextPaint.getTextBounds("90", 0, 2, textRect);
    mTextHeight = textRect.height();

    mRadian = 0;
    mCursorBtnList = new ArrayList<>();
    // ratio lock, reset, rotation, width/height handle
    mCursorBtnList.add(new CursorButton(3));
    mCursorBtnList.add(new CursorButton(4));
    mCursorBtnList.add(new CursorButton(2));
    mCursorBtnList.add(new CursorButton(5));
    if (mOvalRect == null) mOvalRect = new RectF();
    final float cx = mCenterPosX;
    final float cy = mCenterPosY;
    mOvalRect.set(cx - size, cy - size, cx + size, cy + size);

    if (mOvalGuideLineRect == null) mOvalGuideLineRect = new RectF();

    mRadian = Math.toRadians(0);

    mRatio = 1;
  }

  @Override
  public void draw(Canvas canvas) {
    // The buttons, the centre dot and the label are all placed around this centre.
    final float cx = mOvalRect.centerX();
    final float cy = mOvalRect.centerY();

    // The oval is drawn on a canvas rotated about its centre, so the axis-aligned rectangle can be
    // drawn directly; restore removes the rotation before the overlays are drawn.
    canvas.save();
    canvas.rotate((float) Math.toDegrees(mRadian), cx, cy);
    mPaint.setStyle(Paint.Style.FILL);
    // While tracing, the ruler drops to low alpha so the stroke underneath stays visible.
    mPaint.setColor(mMode == MODE_DRAW_LINE ? 0x33ffffff : 0xB2ffffff);
    canvas.drawOval(mOvalRect, mPaint);

    // Two concentric strokes, a wide light one under a narrower grey one, give the outline a rim.
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT * 0.9f);
    mPaint.setColor(mMode == MODE_DRAW_LINE ? 0x33ffffff : 0xccffffff);
    canvas.drawOval(mOvalRect, mPaint);

    mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT * 0.7f);
    mPaint.setColor(mMode == MODE_DRAW_LINE ? 0x33888888 : 0xcc888888);
    canvas.drawOval(mOvalRect, mPaint);
    canvas.restore();

    mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT);
    mPaint.setColor(0xffffffff);
    canvas.drawCircle(cx, cy, CIRCLE_WIDTH_OF_SIGHT * 0.6f, mPaint);
    mPaint.setMaskFilter(null);
    mPaint.setColor(0xff333333);
    canvas.drawCircle(cx, cy, CIRCLE_WIDTH_OF_SIGHT * 0.4f, mPaint);

    float x = 0;
    float y = 0;
    float dx = 0;
    float dy = 0;
    double stroke = 0;
    if (mCursorBtnList != null && !mCursorBtnList.isEmpty()) {
      mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT);
      // While a button of type 1 is pressed, every button fill fades; without such a button the
      // fills stay opaque.
      final CursorButton typeOneButton = getButton(1);
      final boolean isTypeOnePressed = typeOneButton != null && typeOneButton.mIsPressed;
      // Each known button sits on a corner of the unrotated rectangle: ratio lock top-left, reset
      // bottom-left, rotation top-right and size handle bottom-right.
      for (final CursorButton cursorBtn : mCursorBtnList) {
        switch (cursorBtn.mType) {
          case 2: { // rotation
            x = mOvalRect.right;
            y = mOvalRect.top;
            break;
          }
          case 5: { // width/height handle
            x = mOvalRect.right;
            y = mOvalRect.bottom;
            break;
          }
          case 4: { // reset
            x = mOvalRect.left;
            y = mOvalRect.bottom;
            break;
          }
          case 3: { // ratio lock
            x = mOvalRect.left;
            y = mOvalRect.top;
            break;
          }
          default:
            continue;
        }
        // The corner is rotated by mRadian about the centre into view coordinates, and that
        // position is passed to the button's own draw.
        stroke = Math.cos(mRadian) * (x - cx) - Math.sin(mRadian) * (y - cy);
        dx = (float) stroke + cx;
        stroke = Math.sin(mRadian) * (x - cx) + Math.cos(mRadian) * (y - cy);
        dy = (float) stroke + cy;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isTypeOnePressed ? 0x33ffffff : 0xccffffff);
        canvas.drawCircle(dx, dy, RADIUS_OF_BUTTON, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(cursorBtn.mIsPressed ? 0xff383838 : 0xff868686);
        canvas.drawCircle(dx, dy, RADIUS_OF_BUTTON, mPaint);
        cursorBtn.draw(dx, dy, canvas);
      }
    }

    // The tracing marker is the current outline point rotated forward into view coordinates.
    if (mMode == MODE_DRAW_LINE && mIntersectionPoints != null) {
      stroke = Math.cos(mRadian) * (mIntersectionPoints[0] - cx) - Math.sin(mRadian) * (mIntersectionPoints[1] - cy);
      x = (float) stroke + cx;
      stroke = Math.sin(mRadian) * (mIntersectionPoints[0] - cx) + Math.cos(mRadian) * (mIntersectionPoints[1] - cy);
      y = (float) stroke + cy;

      mPaint.setStyle(Paint.Style.STROKE);
      mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT);
      mPaint.setColor(0xffffffff);
      canvas.drawCircle(x, y, CIRCLE_WIDTH_OF_SIGHT * 0.6f, mPaint);
      mPaint.setMaskFilter(null);
      mPaint.setColor(0xff000000);
      canvas.drawCircle(x, y, CIRCLE_WIDTH_OF_SIGHT * 0.4f, mPaint);
    }

    // The label shows the acute angle between the oval's axes and the screen axes, folded into 0
    // to 90. For example, 120 degrees gives 120 % 180 = 120 and then 180 - 120 = 60; -200 degrees
    // gives abs(-20) = 20.
    int itemp = (int) Math.round(Math.abs(Math.toDegrees(mRadian) % 180));
    if (itemp > 90) itemp = 180 - itemp;
    canvas.drawText(itemp + "\u02DA", cx, cy - mTextHeight * 0.2f, mTextPaint);
  }

  @Override
  public boolean touchDownEvent(float x, float y, Matrix inverse) {
    // Every new gesture starts from MODE_NONE, which also clears a MODE_MOVE that touchUpEvent
    // left set.
    mMode = MODE_NONE;
    // Buttons are tested from the last added to the first, and the first hit consumes the touch.
    // Ratio lock and reset only act on release.
    for (int i = mCursorBtnList.size() - 1; i >= 0; i--) {
      final CursorButton cursorBtn = mCursorBtnList.get(i);
      if (cursorBtn.pointInButton(x, y)) {
        cursorBtn.mIsPressed = true;
        switch (cursorBtn.mType) {
          case 5: { // width/height handle
            // The drag anchor is the handle's centre. The finger's offset from it is kept so the
            // handle does not jump to the finger on the first move.
            mTouchMoveX = cursorBtn.mX;
            mTouchMoveY = cursorBtn.mY;
            mTouchDownOffsetX = x - cursorBtn.mX;
            mTouchDownOffsetY = y - cursorBtn.mY;
            break;
          }
          case 2: { // rotation
            // Rotation tracks the finger's angle around the centre from this point, starting with
            // no leftover fraction.
            mTouchMoveX = x;
            mTouchMoveY = y;
            mSumAngle = 0;
            break;
          }
        }
        mPaintCanvasView.invalidate();
        return true;
      }
    }

    // Finds the outline point on the ray from the centre through the touch, and the touch itself
    // in the oval's unrotated frame. Their distance measures how far the finger is from the edge
    // along that ray.
    mIntersectionPoints = getIntersectionPoint(x, y);
    final double _a = (double) mOvalRect.width() / 2;
    final double _b = (double) mOvalRect.height() / 2;
    final float cx = mOvalRect.centerX();
    final float cy = mOvalRect.centerY();
    double stroke = Math.cos(-mRadian) * (x - cx) - Math.sin(-mRadian) * (y - cy);
    final float newX = (float) stroke + cx;
    stroke = Math.sin(-mRadian) * (x - cx) + Math.cos(-mRadian) * (y - cy);
    final float newY = (float) stroke + cy;
    final double distToTouch = Math.sqrt(Math.pow(mIntersectionPoints[0] - newX, 2)
        + Math.pow(mIntersectionPoints[1] - newY, 2));

    // Nearness to the outline is checked before the inside test, so a touch just inside the edge
    // starts a trace rather than a move.
    if (distToTouch < TOUCH_PADDING) {
      mMode = MODE_DRAW_LINE;

      // mMatrix maps view to document coordinates, with the oval's rotation appended about the
      // centre as seen in document space. It is reused for every move of this trace.
      mMatrix.set(inverse);

      final float[] tempXYPos = new float[]{cx, cy};
      inverse.mapPoints(tempXYPos);

      final float centerX = tempXYPos[0];
      final float centerY = tempXYPos[1];
      mMatrix.postRotate((float) Math.toDegrees(mRadian), centerX, centerY);

      // atan2(a*dy, b*dx) gives the ellipse's parametric angle, which is the angle arcTo expects.
      // With a = 100 and b = 50, the point (cx, cy + 50) gives atan2(5000, 0) = 90 degrees, and
      // (cx + 100, cy) gives 0.
      stroke = _a * (mIntersectionPoints[1] - cy);
      double dx = _b * (mIntersectionPoints[0] - cx);
      mStartAngle = Math.toDegrees(Math.atan2(stroke, dx));
      // Normalises the angle into 0 to 360 degrees.
      if (mStartAngle < 0d) mStartAngle += 360;
      mPrevEAngle = mStartAngle;
      mPrevAngleGab = 0;

      // Clears any paths left over from a trace that a second finger cut short.
      mArcPath.reset();
      mTempArcPath.reset();

      // The start point is rotated into view space, then mapped to document space before the
      // canvas view starts the stroke.
      stroke = Math.cos(mRadian) * (mIntersectionPoints[0] - cx) - Math.sin(mRadian) * (mIntersectionPoints[1] - cy);
      final double stroke2 = Math.sin(mRadian) * (mIntersectionPoints[0] - cx) + Math.cos(mRadian) * (mIntersectionPoints[1] - cy);

      tempXYPos[0] = (float) stroke + cx;
      tempXYPos[1] = (float) stroke2 + cy;
      inverse.mapPoints(tempXYPos);

      mPaintCanvasView.onTouchDown(tempXYPos[0], tempXYPos[1]);

      return true;
    } else if (Math.pow(newX - cx, 2) / Math.pow(_a, 2)
        + Math.pow(newY - cy, 2) / Math.pow(_b, 2) <= 1) {
      mTouchMoveX = x;
      mTouchMoveY = y;

      mMode = MODE_MOVE;
      return true;
    }
    return false;
  }

  @Override
  public boolean touchScale(float x, float y, float distance) {
    return false;
  }

  @Override
  public boolean touchMoveEvent(float x, float y, Matrix inverse) {
    final float cx = mOvalRect.centerX();
    final float cy = mOvalRect.centerY();

    if (mMode == MODE_DRAW_LINE) {
      // Each move projects the finger onto the outline again and appends the arc from the previous
      // angle to the new one, so the stroke follows the oval rather than the finger.
      mIntersectionPoints = getIntersectionPoint(x, y);

      final double _a = (double) mOvalRect.width() / 2;
      final double _b = (double) mOvalRect.height() / 2;
      double sumAngle = Math.toDegrees(Math.atan2(_a * (mIntersectionPoints[1] - cy), _b * (mIntersectionPoints[0] - cx)));
      if (sumAngle < 0d) sumAngle += 360;
      // The sweep comes from MathUtil.findAngleDelta on the new and previous angles. A zero sweep
      // draws nothing but still consumes the event.
      double gap = MathUtil.findAngleDelta((float) sumAngle, (float) mPrevEAngle);
      if (gap == 0) return true;

      // Opposite signs of this sweep and the last one mean the finger reversed direction, so the
      // start angle moves to the turning point.
      if (mPrevAngleGab * gap < 0) {
        mStartAngle = sumAngle;
      }

      // With forceMoveTo false, each segment joins the end of the path, keeping the stroke one
      // continuous curve.
      mArcPath.arcTo(mOvalRect, (float) mPrevEAngle, (float) gap, false);
      mPrevAngleGab = gap;
      mPrevEAngle = sumAngle;

      double stroke = Math.cos(mRadian) * (mIntersectionPoints[0] - cx)
          - Math.sin(mRadian) * (mIntersectionPoints[1] - cy);
      final double stroke2 = Math.sin(mRadian) * (mIntersectionPoints[0] - cx) +
          Math.cos(mRadian) * (mIntersectionPoints[1] - cy);

      final float[] tempXYPos = new float[2];
      tempXYPos[0] = (float) stroke + cx;
      tempXYPos[1] = (float) stroke2 + cy;
      inverse.mapPoints(tempXYPos);

      final float newX = tempXYPos[0];
      final float newY = tempXYPos[1];
      // The whole path is copied and then transformed, since transforming mArcPath in place would
      // apply mMatrix again on every move.
      mTempArcPath.set(mArcPath);
      mTempArcPath.transform(mMatrix);

      mPaintCanvasView.onTouchMove(mTempArcPath, newX, newY);

      mPaintCanvasView.invalidate();
      return true;
    }
    if (mMode == MODE_MOVE) {
      float offsetX = x - mTouchMoveX;
      float offsetY = y - mTouchMoveY;
      mTouchMoveX = x;
      mTouchMoveY = y;

      // Clamps the offset so the centre stays within the view. With cx = 10 and a 30 px drag to
      // the left, offsetX becomes -10 and the centre stops at 0.
      if (cx + offsetX < 0) offsetX = -cx;
      if (cy + offsetY < 0) offsetY = -cy;
      int w = mPaintCanvasView.getWidth();
      int h = mPaintCanvasView.getHeight();
      if (cx + offsetX > w) offsetX = w - cx;
      if (cy + offsetY > h) offsetY = h - cy;

      mOvalRect.offset(offsetX, offsetY);

      mPaintCanvasView.invalidate();

      return true;
    }

    for (final CursorButton cursorBtn : mCursorBtnList) {
      if (cursorBtn.mIsPressed) {
        switch (cursorBtn.mType) {
          case 5: { // width/height handle
            // Where the handle centre should now be, given the finger offset recorded on touch
            // down.
            final float cx_x2 = x - mTouchDownOffsetX;
            final float cy_y2 = y - mTouchDownOffsetY;

            // Both the previous handle position and the target are rotated by -mRadian into the
            // oval frame. Their difference is then a change along the rectangle's own width and
            // height directions.
            double stroke = Math.cos(-mRadian) * (mTouchMoveX - cx) - Math.sin(-mRadian) * (mTouchMoveY - cy);
            final float oldBeforeRotX = (float) stroke + cx;
            stroke = Math.sin(-mRadian) * (mTouchMoveX - cx) + Math.cos(-mRadian) * (mTouchMoveY - cy);
            final float oldBeforeRotY = (float) stroke + cy;

            stroke = Math.cos(-mRadian) * (cx_x2 - cx) - Math.sin(-mRadian) * (cy_y2 - cy);
            final float newBeforeRotX = (float) stroke + cx;
            stroke = Math.sin(-mRadian) * (cx_x2 - cx) + Math.cos(-mRadian) * (cy_y2 - cy);
            final float newBeforeRotY = (float) stroke + cy;

            final float offsetX = newBeforeRotX - oldBeforeRotX;
            final float offsetY = newBeforeRotY - oldBeforeRotY;
            // Index 0 is the ratio lock button, the first one added in the constructor. When it is
            // selected, the larger of the two offsets drives both axes.
            if (mCursorBtnList.get(0).mIsSelected) {
              final float gap = Math.max(offsetX, offsetY);
              // Taller ovals grow their height by gap on each side and their width by gap /
              // mRatio, and other ovals the reverse, so height / width stays at mRatio. With
              // mRatio = 2 and gap = 10, a 100 by 200 rectangle becomes 110 by 220.
              if (mRatio > 1) {
                mOvalRect.top -= gap;
                mOvalRect.bottom += gap;
                mOvalRect.left -= gap / mRatio;
                mOvalRect.right += gap / mRatio;
                // The shorter half-axis never drops below RADIUS_OF_BUTTON. When it would, the
                // oval is rebuilt at that minimum with the locked ratio.
                if (mOvalRect.right < cx + RADIUS_OF_BUTTON) {
                  mOvalRect.left = cx - RADIUS_OF_BUTTON;
                  mOvalRect.right = cx + RADIUS_OF_BUTTON;
                  mOvalRect.top = cy - RADIUS_OF_BUTTON * mRatio;
                  mOvalRect.bottom = cy + RADIUS_OF_BUTTON * mRatio;
                }
              } else {
                mOvalRect.left -= gap;
                mOvalRect.right += gap;
                mOvalRect.top -= gap * mRatio;
                mOvalRect.bottom += gap * mRatio;
                if (mOvalRect.bottom < cy + RADIUS_OF_BUTTON) {
                  mOvalRect.top = cy - RADIUS_OF_BUTTON;
                  mOvalRect.bottom = cy + RADIUS_OF_BUTTON;
                  mOvalRect.left = cx - RADIUS_OF_BUTTON / mRatio;
                  mOvalRect.right = cx + RADIUS_OF_BUTTON / mRatio;
                }
              }
            } else {
              // Unlocked, each axis grows symmetrically about the centre by its own offset, so the
              // corner follows the finger. Each half-axis is floored at RADIUS_OF_BUTTON.
              mOvalRect.left -= offsetX;
              mOvalRect.top -= offsetY;
              mOvalRect.right += offsetX;
              mOvalRect.bottom += offsetY;

              if (mOvalRect.right < cx + RADIUS_OF_BUTTON) {
                mOvalRect.left = cx - RADIUS_OF_BUTTON;
                mOvalRect.right = cx + RADIUS_OF_BUTTON;
              }
              if (mOvalRect.bottom < cy + RADIUS_OF_BUTTON) {
                mOvalRect.top = cy - RADIUS_OF_BUTTON;
                mOvalRect.bottom = cy + RADIUS_OF_BUTTON;
              }
            }

            // The new bottom-right corner, rotated into view, becomes the anchor for the next
            // move, so any clamping shows up in the following deltas.
            stroke = Math.cos(mRadian) * (mOvalRect.right - cx) - Math.sin(mRadian) * (mOvalRect.bottom - cy);
            mTouchMoveX = (float) stroke + cx;
            stroke = Math.sin(mRadian) * (mOvalRect.right - cx) + Math.cos(mRadian) * (mOvalRect.bottom - cy);
            mTouchMoveY = (float) stroke + cy;
            break;
          }
          case 2: { // rotation
            // Rotation follows the change in the finger's angle around the centre. Because degree
            // is old minus new and is then subtracted from mRadian, the oval turns with the
            // finger.
            final float oldRadian = (float) Math.atan2(mTouchMoveY - cy, mTouchMoveX - cx);
            final float newRadian = (float) Math.atan2(y - cy, x - cx);
            mTouchMoveX = x;
            mTouchMoveY = y;

            final float degree = (float) (Math.toDegrees(oldRadian) - Math.toDegrees(newRadian));
            mSumAngle += degree;
            // Only whole degrees are applied, and the fraction is dropped when the sum is reset. A
            // sum of 2.7 subtracts 2 degrees from mRadian and a sum of -1.4 adds 1, losing the 0.7
            // and the 0.4.
            if (Math.abs(mSumAngle) >= 1) {
              final float resultOfSum = mSumAngle;
              mSumAngle = 0;
              final float dx = resultOfSum % 1;
              mRadian -= Math.toRadians(Math.round(resultOfSum - dx));
            }
            break;
          }
          // Other pressed buttons, such as ratio lock and reset, do nothing on move and leave the
          // event unconsumed.
          default:
            return false;
        }
        mPaintCanvasView.invalidate();

        return true;
      }
    }

    return false;
  }

  @Override
  public boolean touchUpEvent(float x, float y, Matrix inverse, boolean isCancel) {
    if (mMode == MODE_DRAW_LINE) {
      final float cx = mOvalRect.centerX();
      final float cy = mOvalRect.centerY();

      // The final outline point is sent as the stroke's end, in document coordinates.
      mIntersectionPoints = getIntersectionPoint(x, y);

      double stroke = Math.cos(mRadian) * (mIntersectionPoints[0] - cx) - Math.sin(mRadian) * (mIntersectionPoints[1] - cy);
      final double stroke2 = Math.sin(mRadian) * (mIntersectionPoints[0] - cx) + Math.cos(mRadian) * (mIntersectionPoints[1] - cy);

      final float[] tempXYPos = new float[2];
      tempXYPos[0] = (float) stroke + cx;
      tempXYPos[1] = (float) stroke2 + cy;
      inverse.mapPoints(tempXYPos);

      final float newX = tempXYPos[0];
      final float newY = tempXYPos[1];

      final RectF rectF = new RectF();
      tempXYPos[0] = cx;
      tempXYPos[1] = cy;
      inverse.mapPoints(tempXYPos);
      final float centerX = tempXYPos[0];
      final float centerY = tempXYPos[1];
      // The two opposite rotations about the same point cancel, so mMatrix again maps the arc as
      // it did during the moves.
      mMatrix.postRotate(-(float) Math.toDegrees(mRadian), centerX, centerY);
      mMatrix.mapRect(rectF, mOvalRect);

      mMatrix.postRotate((float) Math.toDegrees(mRadian), centerX, centerY);

      // Unlike during moves, mArcPath is transformed in place here, because it is reset right
      // after being handed over.
      mArcPath.transform(mMatrix);

      mPaintCanvasView.onTouchUp(mArcPath, newX, newY);

      mPaintCanvasView.invalidate();

      mArcPath.reset();
      mTempArcPath.reset();

      mIntersectionPoints = null;

      mMode = MODE_NONE;
      return true;
    }

    // A move gesture needs no finishing step; its mode stays set until the next touch down.
    if (mMode == MODE_MOVE) return true;

    // A pressed button is released here. Reset and ratio lock act only if the finger is still on
    // the button, but the event is consumed either way.
    for (final CursorButton cursorBtn : mCursorBtnList) {
      if (cursorBtn.mIsPressed) {
        cursorBtn.mIsPressed = false;
        switch (cursorBtn.mType) {
          case 4: { // reset to a circle
            if (!cursorBtn.pointInButton(x, y)) break;
            final float cx = mOvalRect.centerX();
            final float cy = mOvalRect.centerY();
            // Reset keeps the centre and the shorter axis, so a 200 by 100 oval becomes a circle
            // of radius 50.
            final float radius = Math.min(mOvalRect.width(), mOvalRect.height()) / 2;
            mOvalRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

            mRatio = 1;
            break;
          }
          case 3: { // ratio lock
            if (!cursorBtn.pointInButton(x, y)) break;

            cursorBtn.mIsSelected = !cursorBtn.mIsSelected;
            // The current shape is captured as the locked ratio on every toggle, whether the lock
            // turns on or off.
            mRatio = mOvalRect.height() / mOvalRect.width();
            break;
          }
        }

        mPaintCanvasView.invalidate();
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean touchCancelEvent(float x, float y, Matrix inverse) {
    return false;
  }

  @Override
  public boolean touchPointerDownEvent(int actionIndex, float x, float y, Matrix inverse) {
    // A second finger stops any move or trace without calling onTouchUp and reports whether a
    // gesture was cut short. The trace paths are cleared on the next tracing touch down.
    final boolean isDrawing = mMode != MODE_NONE;
    mMode = MODE_NONE;
    return isDrawing;
  }

  @Override
  public boolean touchPointerUpEvent(float x, float y, Matrix inverse) {
    return false;
  }

  @Override
  public void release() {

  }

  /**
   * Returns, in the oval's unrotated frame, the point where the ray from the centre toward (x, y)
   * meets the outline. Callers rotate the result by mRadian to get view coordinates.
   */
  private float[] getIntersectionPoint(final float x, final float y) {
    final double _a = (double) mOvalRect.width() / 2;
    final double _b = (double) mOvalRect.height() / 2;
    final double cx = (double) mOvalRect.centerX();
    final double cy = (double) mOvalRect.centerY();

    // Undoes the rotation so the touch is in the same frame as mOvalRect. The Y value already
    // includes cy, and X gets cx on the next line.
    double oldBeforeRotX = Math.cos(-mRadian) * (x - cx) - Math.sin(-mRadian) * (y - cy);
    double oldBeforeRotY = Math.sin(-mRadian) * (x - cx) + Math.cos(-mRadian) * (y - cy) + cy;
    double newBeforeRotX = oldBeforeRotX + cx;
    double newBeforeRotY = oldBeforeRotY;

    double ix = 0;
    double iy = 0;
    // A touch straight above or below the centre has no slope, so the bottom or top vertex is
    // chosen by which side the touch is on.
    if (newBeforeRotX - cx == 0) {
      iy = newBeforeRotY - cy > 0 ? cy + _b : cy - _b;
      ix = cx;
    } else {
      // Substituting y - cy = alpha * (x - cx) into the ellipse equation gives a quadratic in x,
      // with the coefficients below.
      final double alpha = (newBeforeRotY - cy) / (newBeforeRotX - cx);

      // intersect the line through the center with the ellipse
      final double a = Math.pow(_b, 2) + Math.pow(_a * alpha, 2);
      final double b = -(2 * Math.pow(_b, 2) * cx + 2 * Math.pow(_a, 2)
          * Math.pow(alpha, 2) * cx);
      final double c = Math.pow(_b * cx, 2) + Math.pow(_a * alpha * cx, 2)
          - Math.pow(_a, 2) * Math.pow(_b, 2);
      // The root's sign matches the side of the touch, so the point on the ray is returned rather
      // than the opposite one. With a = 100, b = 50, centre (0, 0) and touch (10, 10): alpha = 1,
      // the coefficients are 12500, 0 and -25000000, and ix = iy ≈ 44.72, which satisfies
      // 44.72²/10000 + 44.72²/2500 = 1.
      ix = (-b + (newBeforeRotX - cx > 0 ? 1 : -1) * Math.sqrt(Math.pow(b, 2) - 4 * a * c))
          / (2 * a);
      iy = alpha * (ix - cx) + cy;
    }

    return new float[]{(float) ix, (float) iy};
  }
}
