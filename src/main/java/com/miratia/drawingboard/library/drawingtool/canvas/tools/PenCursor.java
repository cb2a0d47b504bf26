/*
 * Turns touches into pen strokes drawn at a cursor point placed away from the finger, feeding
 * PaintCanvasView's handleTouchDown, handleTouchMove, handleTouchUp and handleTouchCancel. Every
 * stroke point is the cursor position mapped through the inverse matrix into canvas space, with
 * the screen position passed alongside. In old mode a selector icon is the cursor: dragging it
 * moves it, while a double tap or a 700 ms long press arms drawing. A main-looper Handler carries
 * the timers, and mCursorMode plus the drawable's state record gesture progress. In the other mode
 * a sight circle has drag, draw and rotate buttons.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewConfiguration;

import androidx.appcompat.content.res.AppCompatResources;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.HardwareUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;

import java.util.ArrayList;

public class PenCursor extends AbstractCursor {

  /**
   * Old-mode gesture states: DOUBLE_TAB arms drawing for the next touch, TRIPLE_TAB is a tap on
   * the icon while armed, LONG_TAB is a fired long press, and DRAWING is set once an armed or
   * long-pressed touch actually moves.
   */
  private static final int CURSOR_MODE_NONE = 0;
  private static final int CURSOR_MODE_DOUBLE_TAB = 1;
  private static final int CURSOR_MODE_TRIPLE_TAB = 2;
  private static final int CURSOR_MODE_LONG_TAB = 3;
  private static final int CURSOR_MODE_DRAWING = 4;
  private int mCursorMode = CURSOR_MODE_NONE;

  /**
   * Snapshot taken at touch-down so a delayed long press can start the stroke where the cursor was
   * when the finger went down.
   */
  private static class PointInfo {
    final float transformX;
    final float transformY;
    final float orgX;
    final float orgY;
    final Matrix inverMat;

    public PointInfo(float transformX, float transformY, float orgX, float orgY, Matrix inverMat) {
      this.transformX = transformX;
      this.transformY = transformY;
      this.orgX = orgX;
      this.orgY = orgY;
      this.inverMat = inverMat;
    }
  }

  /**
   * A pending MSG_WHAT_DOUBLE_TAB only marks that a tap landed within the last 200 ms; its handler
   * does nothing when it fires.
   */
  private static final int MSG_WHAT_DOUBLE_TAB = 0;
  private static final int MSG_WHAT_LONG_TAB = 1;
  /**
   * Runs on the main looper, so timer callbacks share state with the touch methods without
   * locking.
   */
  @SuppressLint("HandlerLeak")
  private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // Long press fired without the finger passing the slop: switch to LONG_TAB, show the
        // selected icon and start a stroke at the cursor point saved at touch-down.
        case MSG_WHAT_LONG_TAB:
          mCursorMode = CURSOR_MODE_LONG_TAB;
          mCursorDrawable.setState(new int[]{android.R.attr.state_selected});
          PointInfo info = (PointInfo) msg.obj;
          mPaintCanvasView.handleTouchDown(info.transformX, info.transformY, info.orgX, info.orgY, info.inverMat);
          mPaintCanvasView.invalidate();
          HardwareUtil.vibrate(mPaintCanvasView.getContext(), 55L);
          break;
        case MSG_WHAT_DOUBLE_TAB:
          break;
      }
    }
  };
  private final int mCursorSize;
  private StateListDrawable mCursorDrawable;

  private final float mTouchSlop;
  /**
   * Touch-down position used for the slop check; Float.MIN_VALUE in both marks that the slop has
   * already been passed for this gesture.
   */
  private float mTouchDownX, mTouchDownY;
  private boolean mIsFirstMoving;
  /**
   * Read by every old-mode path; those paths dereference mCursorDrawable, which setIsOldMode loads
   * before this becomes true.
   */
  private boolean mIsOldMode;

  public PenCursor(PaintCanvasView paintCanvasView) {
    super(paintCanvasView, CURSOR_TYPE.CURSOR_PEN);

    // button types: 0 = drag cursor, 1 = draw, 2 = rotate
    mCursorBtnList = new ArrayList<>();
    // pointInButton is checked in this order and the first hit wins, so rotate takes priority
    // where buttons overlap.
    mCursorBtnList.add(new CursorButton(2));
    mCursorBtnList.add(new CursorButton(0));
    mCursorBtnList.add(new CursorButton(1));
    mCursorSize = paintCanvasView.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_50);
    // Only a fraction of the system slop; for example a scaled slop of 8 px gives 2.88 px, so a
    // move of (2, 2), about 2.83 px, is still ignored.
    mTouchSlop = ViewConfiguration.get(paintCanvasView.getContext()).getScaledTouchSlop() * 0.36f;

    setIsOldMode(SettingEnvironment.CURSOR_MODE == 1);

    // Starts in the upper-right quarter of the view, tilted by minus 45 degrees.
    mCenterPosX = viewWidth * 3 / 4f;
    mCenterPosY = viewHeight / 4f;
    mRadian = -Math.PI / 4;
  }

  @Override
  public void draw(Canvas canvas) {
    if (mIsOldMode) {
      if (mCursorDrawable != null) {
        // The bounds start at mCenterPosX/mCenterPosY, so in old mode the cursor point is the
        // icon's top-left corner, and touchDownEvent hit-tests the same square.
        mCursorDrawable.setBounds(Math.round(mCenterPosX),
            Math.round(mCenterPosY),
            Math.round(mCenterPosX) + mCursorSize,
            Math.round(mCenterPosY) + mCursorSize);
        mCursorDrawable.draw(canvas);
      }
    } else {
      // Draws a white ring of radius 0.6 times the stroke width, then a black one at 0.4, on the
      // shared paint; the mask filter is cleared before the black ring.
      mPaint.setStyle(Paint.Style.STROKE);
      mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT);
      mPaint.setColor(Color.WHITE);
      canvas.drawCircle(mCenterPosX, mCenterPosY, CIRCLE_WIDTH_OF_SIGHT * 0.6f, mPaint);
      mPaint.setMaskFilter(null);
      mPaint.setColor(Color.BLACK);
      canvas.drawCircle(mCenterPosX, mCenterPosY, CIRCLE_WIDTH_OF_SIGHT * 0.4f, mPaint);
      super.draw(canvas);
    }
  }

  @Override
  public boolean touchDownEvent(float x, float y, Matrix inverMat) {
    // Finger offset from the cursor point, kept for move() so dragging preserves the distance
    // between finger and cursor.
    mTouchDownOffsetX = x - mCenterPosX;
    mTouchDownOffsetY = y - mCenterPosY;

    mTouchDownX = x;
    mTouchDownY = y;
    // Cursor point converted to canvas coordinates; every stroke call sends this alongside the
    // screen position.
    float[] point = new float[]{mCenterPosX, mCenterPosY};
    inverMat.mapPoints(point);

    if (mIsOldMode) {
      mIsFirstMoving = true;
      // Hit test on the icon square; touches outside it only matter while drawing is armed.
      if (x >= mCenterPosX && x < (mCenterPosX + mCursorSize)
          && y >= mCenterPosY && y < (mCenterPosY + mCursorSize)) {
        // Already armed: tapping the icon again starts a stroke, and releasing it without moving
        // disarms in touchUpEvent.
        if (mCursorMode == CURSOR_MODE_DOUBLE_TAB) {
          mCursorMode = CURSOR_MODE_TRIPLE_TAB;
          mPaintCanvasView.handleTouchDown(point[0], point[1], mCenterPosX, mCenterPosY, inverMat);
          mPaintCanvasView.invalidate();
        } else if (mHandler.hasMessages(MSG_WHAT_DOUBLE_TAB)) {
          mCursorMode = CURSOR_MODE_DOUBLE_TAB;
          mHandler.removeMessages(MSG_WHAT_DOUBLE_TAB);
          mHandler.removeMessages(MSG_WHAT_LONG_TAB);
          mCursorDrawable.setState(new int[]{android.R.attr.state_selected});
          mPaintCanvasView.handleTouchDown(point[0], point[1], mCenterPosX, mCenterPosY, inverMat);
          mPaintCanvasView.invalidate();
          HardwareUtil.vibrate(mPaintCanvasView.getContext(), 55L);
        } else {
          // First tap: start both timers and show the pressed icon, which isPressedCursor then
          // treats as dragging the icon.
          mHandler.sendEmptyMessageDelayed(MSG_WHAT_DOUBLE_TAB, 200);
          mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WHAT_LONG_TAB,
                  new PointInfo(point[0], point[1], mCenterPosX, mCenterPosY, inverMat)),
              700);
          mCursorDrawable.setState(new int[]{android.R.attr.state_pressed});
        }
        return true;
      }
      // Armed touch outside the icon still draws, starting at the cursor point rather than the
      // finger.
      if (mCursorMode == CURSOR_MODE_DOUBLE_TAB) {
        mPaintCanvasView.handleTouchDown(point[0], point[1], mCenterPosX, mCenterPosY, inverMat);
        mPaintCanvasView.invalidate();
        return true;
      }
    } else {
      // New mode: the first button under the finger becomes pressed; only the draw button (type 1)
      // begins a stroke.
      for (CursorButton btn : mCursorBtnList) {
        if (btn.pointInButton(x, y)) {
          btn.mIsPressed = true;
          switch (btn.mType) {
            case 1:
              mIsFirstMoving = true;
              mPaintCanvasView.handleTouchDown(point[0], point[1], mCenterPosX, mCenterPosY, inverMat);
              mPaintCanvasView.invalidate();
              return true;
            case 0:
            case 2:
              mPaintCanvasView.invalidate();
              return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean touchMoveEvent(float x, float y, Matrix inverMat) {
    if (mIsOldMode) {
      // Movement within the slop is swallowed, so jitter neither drags the icon nor cancels the
      // long-press timer.
      if (mTouchDownX != Float.MIN_VALUE && mTouchDownY != Float.MIN_VALUE) {
        float offsetX = x - mTouchDownX;
        float offsetY = y - mTouchDownY;
        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > mTouchSlop) {
          mTouchDownX = Float.MIN_VALUE;
          mTouchDownY = Float.MIN_VALUE;
        } else {
          return true;
        }
      }
      // The offset is re-taken where real movement begins, not at touch-down.
      if (mIsFirstMoving) {
        mIsFirstMoving = false;
        mTouchDownOffsetX = x - mCenterPosX;
        mTouchDownOffsetY = y - mCenterPosY;
      }
      // Pressed state means the finger grabbed the icon: a drag cancels the pending long press and
      // moves the cursor only.
      if (isPressedCursor()) {
        if (mHandler.hasMessages(MSG_WHAT_LONG_TAB)) {
          mHandler.removeMessages(MSG_WHAT_LONG_TAB);
        }
        move(x, y);
        mPaintCanvasView.invalidate();
        return true;
      }
      // An armed, tapped or long-pressed touch that moves becomes DRAWING, and each move extends
      // the stroke at the moved cursor point.
      if (mCursorMode != CURSOR_MODE_NONE) {
        if (mCursorMode == CURSOR_MODE_DOUBLE_TAB
            || mCursorMode == CURSOR_MODE_TRIPLE_TAB
            || mCursorMode == CURSOR_MODE_LONG_TAB) {
          mCursorMode = CURSOR_MODE_DRAWING;
        }
        move(x, y);
        float[] point = new float[]{mCenterPosX, mCenterPosY};
        inverMat.mapPoints(point);
        mPaintCanvasView.handleTouchMove(point[0], point[1], mCenterPosX, mCenterPosY, inverMat, true);
        mPaintCanvasView.invalidate();
        return true;
      }
    } else {
      for (CursorButton btn : mCursorBtnList) {
        if (btn.mIsPressed) {
          switch (btn.mType) {
            case 1: {
              // Same slop and offset handling as old mode, applied only to the draw button.
              if (mTouchDownX != Float.MIN_VALUE && mTouchDownY != Float.MIN_VALUE) {
                float offsetX = x - mTouchDownX;
                float offsetY = y - mTouchDownY;
                if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > mTouchSlop) {
                  mTouchDownX = Float.MIN_VALUE;
                  mTouchDownY = Float.MIN_VALUE;
                } else {
                  return true;
                }
              }
              if (mIsFirstMoving) {
                mIsFirstMoving = false;
                mTouchDownOffsetX = x - mCenterPosX;
                mTouchDownOffsetY = y - mCenterPosY;
              }
              move(x, y);
              float[] point = new float[]{mCenterPosX, mCenterPosY};
              inverMat.mapPoints(point);
              mPaintCanvasView.handleTouchMove(point[0], point[1], mCenterPosX, mCenterPosY, inverMat, true);
              mPaintCanvasView.invalidate();
              return true;
            }
            // Rotation returns without invalidate, unlike the other branches.
            case 2: {
              rotate(x, y);
              return true;
            }
            case 0:
              move(x, y);
              mPaintCanvasView.invalidate();
              return true;
            default:
              return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean touchUpEvent(float x, float y, Matrix inverMat, boolean isCanceled) {
    // Mapped before any final move, so the stroke ends at the cursor's position from the last move
    // event.
    float[] point = new float[]{mCenterPosX, mCenterPosY};
    inverMat.mapPoints(point);
    if (mIsOldMode) {
      // Icon drag ends: only the icon state and timers are reset; mCursorMode, and any DOUBLE_TAB
      // still pending, stays.
      if (isPressedCursor()) {
        mHandler.removeMessages(MSG_WHAT_LONG_TAB);
        mCursorDrawable.setState(new int[]{android.R.attr.state_empty});
        mPaintCanvasView.invalidate();
        return true;
      }
      // A stroke that moved, or a long press released in place, is committed with handleTouchUp
      // and the mode returns to NONE.
      if (mCursorMode == CURSOR_MODE_DRAWING
          || mCursorMode == CURSOR_MODE_LONG_TAB) {
        mCursorMode = CURSOR_MODE_NONE;

        if (mIsFirstMoving) {
          mIsFirstMoving = false;
          mTouchDownOffsetX = x - mCenterPosX;
          mTouchDownOffsetY = y - mCenterPosY;
        }
        move(x, y);

        mPaintCanvasView.handleTouchUp(point[0], point[1], mCenterPosX, mCenterPosY, inverMat, isCanceled);
        mCursorDrawable.setState(new int[]{android.R.attr.state_empty});
        mPaintCanvasView.invalidate();
        return true;
      }
      // An arming tap that did not move cancels its stroke instead of committing a dot; DOUBLE_TAB
      // stays armed for the next touch, while TRIPLE_TAB disarms.
      if (mCursorMode == CURSOR_MODE_DOUBLE_TAB
          || mCursorMode == CURSOR_MODE_TRIPLE_TAB) {
        if (mCursorMode == CURSOR_MODE_TRIPLE_TAB) {
          mCursorMode = CURSOR_MODE_NONE;
          mCursorDrawable.setState(new int[]{android.R.attr.state_empty});
        }
        if (mIsFirstMoving) {
          mIsFirstMoving = false;
          mTouchDownOffsetX = x - mCenterPosX;
          mTouchDownOffsetY = y - mCenterPosY;
        }
        move(x, y);

        mPaintCanvasView.handleTouchCancel(point[0], point[1], mCenterPosX, mCenterPosY, inverMat);
        mPaintCanvasView.invalidate();
        return true;
      }
    } else {
      for (CursorButton btn : mCursorBtnList) {
        if (btn.mIsPressed) {
          btn.mIsPressed = false;
          switch (btn.mType) {
            case 1: {
              mPaintCanvasView.handleTouchUp(point[0], point[1], mCenterPosX, mCenterPosY, inverMat, isCanceled);
              mPaintCanvasView.invalidate();
              return true;
            }
            case 0:
            case 2:
              mPaintCanvasView.invalidate();
              return true;
          }
        }
      }
    }

    return false;
  }

  @Override
  public boolean touchPointerDownEvent(int index, float x, float y, Matrix inverMat) {
    // A second finger aborts any old-mode gesture: timers, mode and icon state are reset;
    // returning false leaves the event to other handlers.
    if (mIsOldMode) {
      mHandler.removeMessages(MSG_WHAT_DOUBLE_TAB);
      mHandler.removeMessages(MSG_WHAT_LONG_TAB);
      mCursorMode = CURSOR_MODE_NONE;
      mCursorDrawable.setState(new int[]{android.R.attr.state_empty});
      mPaintCanvasView.invalidate();
    } else {
      for (CursorButton btn : mCursorBtnList) {
        if (btn.mIsPressed) {
          btn.mIsPressed = false;
        }
      }
    }
    mPaintCanvasView.invalidate();
    return false;
  }

  @Override
  public boolean touchScale(float x, float y, float deltaScale) {
    return false;
  }

  @Override
  public boolean touchPointerUpEvent(float x, float y, Matrix inverMat) {
    return false;
  }

  @Override
  public boolean touchCancelEvent(float x, float y, Matrix inverMat) {
    return false;
  }

  public void setIsOldMode(boolean isOldMode) {
    // The selector is loaded lazily the first time old mode is enabled and kept afterwards;
    // entering old mode always starts from NONE.
    if (isOldMode && mCursorDrawable == null) {
      mCursorDrawable = (StateListDrawable) AppCompatResources.getDrawable(mPaintCanvasView.getContext(),
          R.drawable.selector_drawable_cursor);
    }
    if (isOldMode) {
      mCursorMode = CURSOR_MODE_NONE;
    }
    mIsOldMode = isOldMode;
    mPaintCanvasView.invalidate();
  }

  /**
   * Relies on setState being called with single-entry arrays, so the first entry is the whole
   * state.
   */
  private boolean isPressedCursor() {
    int[] states = mCursorDrawable.getState();
    return states.length > 0 && states[0] == android.R.attr.state_pressed;
  }

  @Override
  public void release() {

  }
}
