/*
 * Builds a pen path from taps and drags: each tap in empty space appends a PenToolElement (an
 * anchor with two direction handles), dragging reshapes handles or moves anchors, and the Done
 * button has the current brush rasterize the finished path into the selected layer. Touch handlers
 * map screen coordinates through the supplied matrix into canvas space. They then feed
 * handleTouchDownElement, handleTouchMoveElement and handleTouchUpElement, which share
 * mSelectedPoint, mLastAddedElement, mIsHandling and mIsDirectionEditMode. A floating sight circle
 * with buttons lets the user drive the same point logic from its center instead of the finger.
 * Undo and redo shuttle elements between the main stack and a backup stack, which is emptied
 * whenever a new element is committed.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.ViewConfiguration;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.util.HardwareUtil;
import com.miratia.drawingboard.library.data.command.request.CmdAsyncRunnable;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolElement;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;

import java.util.ArrayList;
import java.util.Stack;

public class PenToolCursor extends AbstractCursor {
    // 펜패스 색
    private static final int PEN_TOOL_NOR_COLOR = 0xFF4F80FF;
    // 베지에곡선의 두께
    public final float BEZIER_CURVE_WIDTH;
    // 곡선점들에서 앵커포인트들로의 선의 두께
    public final float ANCHOR_LINE_WIDTH;
    // 점의 크기
    public final float ANCHOR_POINT_SIZE;

    /**
     * Created lazily on the first new element and reused for every delayed redraw posted to
     * mHandler.
     */
    private InvalidateRunnable mInvalidateRunnable;
    /**
     * Ordered path: firstElement is the start anchor, lastElement the newest; a closed path ends
     * with an element built from the first anchor.
     */
    private final Stack<PenToolElement> mPenToolElementList = new Stack<>();  //몸체자료
    /**
     * Elements popped by undo and waiting for redo; emptied when a new element is committed or the
     * path is cleared.
     */
    private final Stack<PenToolElement> mBackUpPenToolElementList = new Stack<>();  // Undo에 리용
    /**
     * Screen-pixel threshold: a drag must exceed it before any point moves, and pinch or pan
     * deltas exceeding it abandon point handling.
     */
    private final float mTouchSlop;
    /**
     * Bound to the constructing thread's looper; used only to defer invalidation after a new
     * element is added.
     */
    private final Handler mHandler;

    /**
     * Point hit on touch down; its isPressed flag stays true while held so drawPenToolElements
     * highlights it.
     */
    private PenToolElement.PenToolPoint mSelectedPoint;  //제작중에 터치순간에 선택된 점
    /**
     * Element created by the current touch down; it stays non-null until touch up or until a pinch
     * abandons the gesture.
     */
    private PenToolElement mLastAddedElement;
    /**
     * Set at the end of a touch down that reached the element logic; while false, moves never
     * reshape the path.
     */
    private boolean mIsHandling;
    /**
     * When true, dragging a handle leaves the opposite handle where it is and marks the element as
     * edited, so later drags stop mirroring.
     */
    private boolean mIsDirectionEditMode;
    /**
     * Screen position of the touch down; replaced by Float.MIN_VALUE once the drag passes the
     * slop, so the pointer offset is captured only once per gesture.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Screen gap between the pointer (finger or sight center) and the selected point's drawn
     * position, subtracted on every move so the point does not jump to the pointer.
     */
    private float mDxPointerAndTouchCoor;
    private float mDyPointerAndTouchCoor;
    /**
     * Accumulated scale and translation deltas from touchScale, compared against the slop to tell
     * a pinch or pan from a point drag.
     */
    private float mPinchZoomDelta;
    private float mTransDelta;

    public PenToolCursor(PaintCanvasView view) {
        super(view, CURSOR_TYPE.CURSOR_PEN_TOOL);
        Resources rs = view.getContext().getResources();
        BEZIER_CURVE_WIDTH = rs.getDimension(R.dimen.dp_1);
        ANCHOR_LINE_WIDTH = rs.getDimension(R.dimen.dp_1);
        ANCHOR_POINT_SIZE = rs.getDimension(R.dimen.dp_6);

        mHandler = new Handler();
        // Uses 40% of the platform slop, e.g. a scaled slop of 24 px gives a threshold of 9.6 px.
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop() * 0.4f;

        //buttons
        mCursorBtnList = new ArrayList<>();
        // The switches below key on these type numbers: 0 moves the sight, 1 drives point handling
        // from its center, 2 rotates, 6 clears and 7 finishes the path.
        mCursorBtnList.add(new CursorButton(2)); // 회전
        mCursorBtnList.add(new CursorButton(6)); // 빈종이
        mCursorBtnList.add(new CursorButton(7)); // 완성
        mCursorBtnList.add(new CursorButton(0)); // 이동
        mCursorBtnList.add(new CursorButton(1)); // 점 조작
        // The sight circle starts at three quarters of the view width and a quarter of its height,
        // with an initial angle of -2π/3.
        mCenterPosX = viewWidth * 3 / 4.0f;
        mCenterPosY = viewHeight / 4.0f;
        mRadian = -Math.PI * 2 / 3;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws transformed clones so the stored points stay in canvas space; if a clone fails,
        // only the elements cloned before it are drawn.
        Stack<PenToolElement> pathList = new Stack<>();
        try {
            for (PenToolElement element : mPenToolElementList) {
                PenToolElement newElement = (PenToolElement) element.clone();
                newElement.transform(mPaintCanvasView.getDrawMatrix());
                pathList.add(newElement);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        drawPenToolElements(canvas, pathList);

        // The sight marker is two stroked rings at the sight center: a white one at 0.6 and a
        // black one at 0.4 of CIRCLE_WIDTH_OF_SIGHT.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CIRCLE_WIDTH_OF_SIGHT);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mCenterPosX, mCenterPosY, CIRCLE_WIDTH_OF_SIGHT * 0.6f, mPaint);
        mPaint.setMaskFilter(null);
        mPaint.setColor(Color.BLACK);
        canvas.drawCircle(mCenterPosX, mCenterPosY, CIRCLE_WIDTH_OF_SIGHT * 0.4f, mPaint);

        super.draw(canvas);
    }

    @Override
    public boolean touchDownEvent(float motionX, float motionY, Matrix matrix) {
        mTouchDownOffsetX = motionX - mCenterPosX;
        mTouchDownOffsetY = motionY - mCenterPosY;
        mTouchDownX = motionX;
        mTouchDownY = motionY;
        mIsHandling = false;
        // Resets the pinch and pan accumulators so touchPointerUpEvent and touchScale judge only
        // this gesture.
        mPinchZoomDelta = 0.0f;
        mTransDelta = 0.0f;

        // The first button containing the touch is marked pressed. The point button hit-tests at
        // the sight center mapped into canvas space, with isSightLine true. Every other button
        // only redraws and acts later in move or up.
        for (CursorButton cursorBtn : mCursorBtnList) {
            if (cursorBtn.pointInButton(motionX, motionY)) {
                cursorBtn.mIsPressed = true;
                switch (cursorBtn.mType) {
                    case 1: // 점 조작
                        float[] center = new float[]{mCenterPosX, mCenterPosY};
                        matrix.mapPoints(center);
                        handleTouchDownElement(center[0], center[1], true, mPaintCanvasView.getChangedScale());
                        return true;
                    case 0: // 이동
                    case 2: // 회전
                    case 6: // 빈종이
                    case 7: // 완성
                        mPaintCanvasView.invalidate();
                        return true;
                }
            }
        }

        // No button was hit, so the finger position itself, mapped into canvas space, selects a
        // point or adds an element.
        float[] pts = new float[]{motionX, motionY};
        matrix.mapPoints(pts);
        handleTouchDownElement(pts[0], pts[1], false, mPaintCanvasView.getChangedScale());
        return true;
    }

    @Override
    public boolean touchMoveEvent(float motionX, float motionY, Matrix matrix) {
        // Only the first pressed button is honoured, and while the point button is pressed the
        // finger-driven branch below is skipped.
        for (CursorButton cursorBtn : mCursorBtnList) {
            if (cursorBtn.mIsPressed) {
                switch (cursorBtn.mType) {
                    case 0: // 이동
                        move(motionX, motionY);
                        mPaintCanvasView.invalidate();
                        return true;
                    case 1: { // 점 조작
                        if (!mIsHandling) return true;

                        // Nothing moves until the finger passes the slop. At that moment the gap
                        // is measured from the sight center to the selected point's screen
                        // position, so the target starts on the point. Example: center (300,200)
                        // and point drawn at (290,210) give a gap of (10,-10); moving the center
                        // to (305,200) puts the target at (295,210).
                        if (mTouchDownX != Float.MIN_VALUE && mTouchDownY != Float.MIN_VALUE) {
                            float dx = motionX - mTouchDownX;
                            float dy = motionY - mTouchDownY;
                            if (Math.sqrt(dx * dx + dy * dy) <= mTouchSlop)
                                return true;

                            mTouchDownX = Float.MIN_VALUE;
                            mTouchDownY = Float.MIN_VALUE;
                            mTouchDownOffsetX = motionX - mCenterPosX;
                            mTouchDownOffsetY = motionY - mCenterPosY;

                            //터치점과 관측선의 중심의 거리를 확인한다.
                            if (mSelectedPoint != null) {
                                float[] tmp = new float[]{mSelectedPoint.x, mSelectedPoint.y};
                                mPaintCanvasView.getDrawMatrix().mapPoints(tmp);
                                mDxPointerAndTouchCoor = mCenterPosX - tmp[0];
                                mDyPointerAndTouchCoor = mCenterPosY - tmp[1];
                            } else {
                                mDxPointerAndTouchCoor = 0.0f;
                                mDyPointerAndTouchCoor = 0.0f;
                            }
                        }

                        // The sight is moved first so the target below follows its new center.
                        move(motionX, motionY);

                        float[] pts = new float[]{mCenterPosX - mDxPointerAndTouchCoor, mCenterPosY - mDyPointerAndTouchCoor};
                        matrix.mapPoints(pts);
                        handleTouchMoveElement(pts[0], pts[1]);
                    }
                    return true;
                    case 2: // 회전
                        rotate(motionX, motionY);
                        return true;
                    case 6: // 빈종이
                    case 7: // 완성
                        return true;
                    default:
                        break;
                }
            }
        }

        // This is the finger-driven path with the same slop rule. With no selected point the gap
        // equals the drag so far, so the handle target starts at the touch-down point. Example:
        // down at (100,100) and slop crossed at (106,100) give a gap of (6,0); moving to (150,100)
        // targets (144,100).
        if (mIsHandling) {
            if (mTouchDownX != Float.MIN_VALUE && mTouchDownY != Float.MIN_VALUE) {
                float dx = motionX - mTouchDownX;
                float dy = motionY - mTouchDownY;
                if (Math.sqrt(dx * dx + dy * dy) <= mTouchSlop)
                    return true;

                mTouchDownX = Float.MIN_VALUE;
                mTouchDownY = Float.MIN_VALUE;

                if (mSelectedPoint != null) {
                    float[] tmp = new float[]{mSelectedPoint.x, mSelectedPoint.y};
                    mPaintCanvasView.getDrawMatrix().mapPoints(tmp);
                    mDxPointerAndTouchCoor = motionX - tmp[0];
                    mDyPointerAndTouchCoor = motionY - tmp[1];
                } else {
                    mDxPointerAndTouchCoor = dx;
                    mDyPointerAndTouchCoor = dy;
                }
            }

            float[] pts = new float[]{motionX - mDxPointerAndTouchCoor, motionY - mDyPointerAndTouchCoor};
            matrix.mapPoints(pts);
            handleTouchMoveElement(pts[0], pts[1]);
        }
        return true;
    }

    @Override
    public boolean touchUpEvent(float motionX, float motionY, Matrix matrix, boolean isCanceled) {
        // Clear and Done fire only if the lift lands inside the same button and the gesture was
        // not cancelled. The point button finishes element handling like a plain lift.
        for (CursorButton cursorBtn : mCursorBtnList) {
            if (cursorBtn.mIsPressed) {
                switch (cursorBtn.mType) {
                    case 6: // 빈종이
                        if (!isCanceled && cursorBtn.pointInButton(motionX, motionY))
                            clear(true);
                        break;
                    case 7: // 완성
                        if (!isCanceled && cursorBtn.pointInButton(motionX, motionY))
                            done();
                        break;
                    case 1: // 점 조작
                        if (isCanceled) return true;

                        handleTouchUpElement();
                        break;
                    default:
                        break;
                }
                cursorBtn.mIsPressed = false;
                mPaintCanvasView.invalidate();
                return true;
            }
        }

        // A cancelled gesture leaves the path state as it is, without closing or committing.
        if (isCanceled) return true;
        handleTouchUpElement();
        return true;
    }

    @Override
    public boolean touchCancelEvent(float motionX, float motionY, Matrix matrix) {
        return true;
    }

    @Override
    public boolean touchPointerDownEvent(int pointerId, float motionX, float motionY, Matrix matrix) {
        // A second finger releases every pressed button except the point button, so a pinch cannot
        // keep moving or rotating the sight.
        for (CursorButton cursorButton : mCursorBtnList) {
            if (cursorButton.mIsPressed && cursorButton.mType != 1)
                cursorButton.mIsPressed = false;
        }
        // For pointerId 2 the pinch and pan accumulators restart from zero.
        if (pointerId == 2) {
            mPinchZoomDelta = 0.0f;
            mTransDelta = 0.0f;
        }
        return true;
    }

    @Override
    public boolean touchPointerUpEvent(float motionX, float motionY, Matrix matrix) {
        // Lifting an extra finger while holding a point enters direction edit mode, where only one
        // handle moves, unless the pinch or pan has passed the slop.
        if (!mIsHandling || mIsDirectionEditMode || Math.abs(mPinchZoomDelta) > mTouchSlop || Math.abs(mTransDelta) > mTouchSlop)
            return true;

        // With a held point, entry is refused once its element's handles are already independent.
        // With no point and no newly added element, entry is allowed only when the last anchor
        // coincides with the first, that is, while shaping the closing handles.
        if (mSelectedPoint != null) {
            PenToolElement element = mSelectedPoint.getMasterElement();
            if (element.isEditedHandler()) return true;
        } else if (mLastAddedElement == null && !mPenToolElementList.isEmpty()) {
            PenToolElement firstElement = mPenToolElementList.firstElement();
            PenToolElement secondElement = mPenToolElementList.lastElement();
            if (!firstElement.getAnchorPoint().isSameData(secondElement.getAnchorPoint())) {
                return true;
            }
        }

        // The short vibration signals the switch into direction edit mode.
        HardwareUtil.vibrate(mPaintCanvasView.getContext(), 55);
        mIsDirectionEditMode = true;
        return true;
    }

    @Override
    public boolean touchScale(float scaleFactor, float deltaScale, float deltaTrans) {
        // Once either accumulated delta exceeds the slop, the gesture counts as zoom or pan, and
        // the point handling started at touch down is abandoned.
        if (mIsHandling) {
            mPinchZoomDelta += deltaScale;
            mTransDelta += deltaTrans;

            if (Math.abs(mPinchZoomDelta) > mTouchSlop || Math.abs(mTransDelta) > mTouchSlop) {
                mIsHandling = false;

                //기정의된 방향핸들점 길이를 확인하여 아주 작을때에는 요소를 삭제하도록 한다.
                if (mLastAddedElement != null || mSelectedPoint != null) {
                    mIsDirectionEditMode = false;
                    if (mLastAddedElement != null) {
                        // A freshly added element whose handle length is within three slops in
                        // canvas units is dropped as an accidental tap. Example: with a slop of
                        // 9.6 and a scaleFactor of 2, the limit is 14.4.
                        if (mLastAddedElement.getDirectionLength() <= mTouchSlop / scaleFactor * 3) {
                            mPenToolElementList.remove(mLastAddedElement);
                        }
                        mLastAddedElement = null;
                    }

                    if (mSelectedPoint != null) {
                        mSelectedPoint.isPressed = false;
                        mSelectedPoint = null;
                    }

                    //점 조작 버튼을 되돌린다.
                    for (CursorButton cursorBtn : mCursorBtnList) {
                        if (cursorBtn.mIsPressed && cursorBtn.mType == 1) {
                            cursorBtn.mIsPressed = false;
                            break;
                        }
                    }
                }
            }
        }

        // Runnables posted to a Handler are queued as messages whose what is 0. Redraw is
        // therefore skipped while the delayed invalidate from handleTouchDownElement is still
        // pending.
        if (!mHandler.hasMessages(0))
            mPaintCanvasView.invalidate();
        return true;
    }

    @Override
    public void release() {

    }

    /**
     * 관측선들에 의한 선택한 점 혹은 요소를 준비한다.
     */
    private void handleTouchDownElement(float motionX, float motionY, boolean isSightLine, float scale) {
        // When the view's layer visibility check returns true, nothing is selected or added.
        // mIsHandling also stays false from touchDownEvent, so the following moves are ignored.
        if (mPaintCanvasView.checkVisibilityLayer(true)) {
            return;
        }

        mSelectedPoint = null;
        mLastAddedElement = null;

        //점들안에 포함되였는가를 확인한다.
        for (PenToolElement element : mPenToolElementList) {
            mSelectedPoint = element.contains(motionX, motionY, isSightLine, ANCHOR_POINT_SIZE, scale);
            if (mSelectedPoint != null) {
                mSelectedPoint.isPressed = true;
                break;
            }
        }

        // If the path is already closed, a tap in empty space adds nothing, but handling still
        // starts with no selected point.
        if (mSelectedPoint == null) {
            //점도 요소도 선택하지 않았다면 새롭게 요소를 추가한다.
            PenToolElement lastElement = mPenToolElementList.isEmpty() ? null : mPenToolElementList.lastElement();
            if (lastElement == null || !lastElement.isClosedElement()) {
                mLastAddedElement = new PenToolElement(motionX, motionY);
                mPenToolElementList.add(mLastAddedElement);
            }
        } else if (mPenToolElementList.size() > 1) {
            //선택한 점이 맨처음점이면 새롭게 요소를 추가한다.
            PenToolElement firstElement = mPenToolElementList.firstElement();
            if (mSelectedPoint == firstElement.getAnchorPoint()) {
                PenToolElement lastElement = mPenToolElementList.lastElement();
                //마감점을 선택하지 않았을때
                if (!mSelectedPoint.isSameData(lastElement.getAnchorPoint())) {
                    PenToolElement element = new PenToolElement(mSelectedPoint);
                    PenToolElement.PenToolPoint firstPrevPoint = firstElement.getPrevPoint();
                    PenToolElement.PenToolPoint firstNextPoint = firstElement.getNextPoint();
                    if (firstPrevPoint != null) element.setPrevPoint(firstPrevPoint);
                    if (firstNextPoint != null) element.setNextPoint(firstNextPoint);
                    mPenToolElementList.push(element);

                    mSelectedPoint.isPressed = false;
                    mSelectedPoint = null;
                }
            }
        }
        mIsHandling = true;

        // A new element's redraw is deferred 80 ms, and moves during that window skip their own
        // invalidate because hasMessages(0) is true.
        if (mLastAddedElement != null) {
            //지연시켜 갱신한다.
            if (mInvalidateRunnable == null) {
                mInvalidateRunnable = new InvalidateRunnable();
            }
            mHandler.postDelayed(mInvalidateRunnable, 80);
        } else {
            mPaintCanvasView.invalidate();
        }
    }

    /**
     * 제작요소([PenToolElement] 점)를 이동시킨다.
     */
    private void handleTouchMoveElement(float motionX, float motionY) {
        if (!mIsHandling || mPaintCanvasView.checkVisibilityLayer(false)) {
            return;
        }

        if (mSelectedPoint != null) {
            // 요소의 줄기선점을 이동시킨다.
            PenToolElement selectedElement = mSelectedPoint.getMasterElement();
            if (selectedElement != null) {
                PenToolElement.PenToolPoint prevPoint = selectedElement.getPrevPoint();
                PenToolElement.PenToolPoint anchorPoint = selectedElement.getAnchorPoint();
                PenToolElement.PenToolPoint nextPoint = selectedElement.getNextPoint();
                // Unless the element's handles are independent, the opposite handle is mirrored
                // through the anchor. Example: anchor (50,50) with prev dragged to (40,30) puts
                // next at (60,70).
                if (mSelectedPoint == prevPoint) {
                    prevPoint.x = motionX;
                    prevPoint.y = motionY;
                    if (mIsDirectionEditMode) {
                        selectedElement.setEditedHandler();
                    } else {
                        if (nextPoint != null && !selectedElement.isEditedHandler()) {
                            nextPoint.x = anchorPoint.x * 2 - prevPoint.x;
                            nextPoint.y = anchorPoint.y * 2 - prevPoint.y;
                        }
                    }
                } else if (mSelectedPoint == anchorPoint) {
                    // Dragging the anchor offsets the element by the gap between the target and
                    // the current anchor.
                    selectedElement.offset(motionX - anchorPoint.x, motionY - anchorPoint.y);
                } else if (mSelectedPoint == nextPoint) {
                    nextPoint.x = motionX;
                    nextPoint.y = motionY;
                    if (mIsDirectionEditMode) {
                        selectedElement.setEditedHandler();
                    } else {
                        if (prevPoint != null && !selectedElement.isEditedHandler()) {
                            prevPoint.x = anchorPoint.x * 2 - nextPoint.x;
                            prevPoint.y = anchorPoint.y * 2 - nextPoint.y;
                        }
                    }
                }
            }

            if (!mHandler.hasMessages(0))
                mPaintCanvasView.invalidate();
        } else if (!mPenToolElementList.isEmpty()) {
            //맨 처음점과 마감점을 대칭이동시킨다.
            PenToolElement firstElement = mPenToolElementList.firstElement();
            PenToolElement lastElement = mPenToolElementList.lastElement();
            if (mIsDirectionEditMode) {
                lastElement.setNextPoint(motionX, motionY);
                lastElement.setEditedHandler();

                //맨처음요소와 마감요소가 같은 점이면 맨처음요소도 편집된것으로 표시한다.
                if (firstElement.getAnchorPoint().isSameData(lastElement.getAnchorPoint())) {
                    firstElement.setEditedHandler();
                }
            } else if (!lastElement.isClosedElement() && !lastElement.isEditedHandler()) {
                PenToolElement.PenToolPoint anchorPoint = lastElement.getAnchorPoint();
                if (anchorPoint != null) {
                    lastElement.setPrevPoint(anchorPoint.x * 2 - motionX, anchorPoint.y * 2 - motionY);
                    lastElement.setNextPoint(motionX, motionY);

                    //같은 점을 서로 다른 요소의 비고정점들로 이전점과 다음점이 대칭이동되면 겹쳐서 하나의 요소는 파괴되므로 다시 값을 부여해준다.
                    if (anchorPoint.equals(firstElement.getAnchorPoint())) {
                        firstElement.setPrevPoint(lastElement.getPrevPoint());
                        firstElement.setNextPoint(lastElement.getNextPoint());
                    }
                }
            }

            if (!mHandler.hasMessages(0))
                mPaintCanvasView.invalidate();
        }
    }

    /**
     * 선택한 점 및 요소를 다시 고정시킨다.
     */
    private void handleTouchUpElement() {
        if (mPaintCanvasView.checkVisibilityLayer(false)) {
            return;
        }

        // Direction edit mode lasts only for the gesture in which it was entered.
        if (mIsHandling) {
            //방향편집모드를 해제한다.
            mIsDirectionEditMode = false;
        }

        if (mSelectedPoint != null) mSelectedPoint.isPressed = false;
        // Committing a new element makes the elements held for redo unreachable, so they are
        // discarded.
        if (mLastAddedElement != null) {
            //되돌아나가기 리스트를 삭제한다.
            mBackUpPenToolElementList.clear();
            mLastAddedElement = null;
        }

        //맨처음 및 마감점이 겹쳐졌을때에는 요소를 닫겼다고 한다.
        if (mPenToolElementList.size() > 1) {
            PenToolElement firstElement = mPenToolElementList.firstElement();
            PenToolElement lastElement = mPenToolElementList.lastElement();
            if (firstElement != null && firstElement.equals(lastElement)) {
                firstElement.setClosedElement(true);
                lastElement.setClosedElement(true);
            }
        }
        if (!mHandler.hasMessages(0))
            mPaintCanvasView.invalidate();
    }

    /**
     * 되돌기리스트에 넣길수 있겠는가를 돌려준다.
     */
    @Override
    public boolean isUndoable() {
        // Undo is possible exactly while at least one element exists.
        return !mPenToolElementList.isEmpty();
    }

    /**
     * 되돌기리스트에 넣는다.
     */
    @Override
    public boolean undo() {
        // Undo removes the newest element and keeps it on the backup stack for redo.
        if (!mPenToolElementList.isEmpty()) {
            PenToolElement element = mPenToolElementList.pop();
            mBackUpPenToolElementList.push(element);
            mPaintCanvasView.invalidate();
            return true;
        }
        return false;
    }

    /**
     * 되돌기리스트에서 꺼낸다.
     */
    @Override
    public boolean redo() {
        // Redo restores the element most recently undone to the end of the path.
        if (!mBackUpPenToolElementList.isEmpty()) {
            PenToolElement element = mBackUpPenToolElementList.pop();
            mPenToolElementList.push(element);
            mPaintCanvasView.invalidate();
            return true;
        }
        return false;
    }

    /**
     * 요소들을 선위에 그린다.
     */
    private void drawPenToolElements(Canvas canvas, Stack<PenToolElement> elementList) {
        // The curve takes one segment per consecutive pair of elements via getBezierPath, so a
        // single element shows only its points and handle lines.
        if (elementList == null || elementList.size() <= 0)
            return;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(BEZIER_CURVE_WIDTH);
        mPaint.setColor(PEN_TOOL_NOR_COLOR);
        Path path = new Path();
        PenToolElement prevElement = null;
        for (PenToolElement element : elementList) {
            if (prevElement != null) {
                prevElement.getBezierPath(element, path);
            }
            prevElement = element;
        }
        canvas.drawPath(path, mPaint);

        //점들을 선으로 련결하는 기준선들을 그린다.
        mPaint.setStrokeWidth(ANCHOR_LINE_WIDTH);
        mPaint.setColor(PEN_TOOL_NOR_COLOR);
        // Each existing handle is joined to its anchor with a thin line.
        for (PenToolElement element : elementList) {
            PenToolElement.PenToolPoint prevPoint = element.getPrevPoint();
            PenToolElement.PenToolPoint anchorPoint = element.getAnchorPoint();
            PenToolElement.PenToolPoint nextPoint = element.getNextPoint();
            if (prevPoint != null && anchorPoint != null)
                canvas.drawLine(prevPoint.x, prevPoint.y, anchorPoint.x, anchorPoint.y, mPaint);
            if (anchorPoint != null && nextPoint != null)
                canvas.drawLine(anchorPoint.x, anchorPoint.y, nextPoint.x, nextPoint.y, mPaint);
        }

        //점들을 그린다.
        mPaint.setStrokeWidth(ANCHOR_POINT_SIZE);
        // Points are drawn from last to first, so earlier elements end on top; the first anchor
        // covers the closing element's coincident anchor.
        for (int index = elementList.size() - 1; index >= 0; --index) {
            PenToolElement element = elementList.get(index);
            PenToolElement.PenToolPoint prevPoint = element.getPrevPoint();
            PenToolElement.PenToolPoint anchorPoint = element.getAnchorPoint();
            PenToolElement.PenToolPoint nextPoint = element.getNextPoint();

            //고정점을 그린다.
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            if (anchorPoint != null) {
                mPaint.setColor(anchorPoint.isPressed ? 0xFF00FF00 : PEN_TOOL_NOR_COLOR);
                canvas.drawPoint(anchorPoint.x, anchorPoint.y, mPaint);
            }

            mPaint.setStrokeCap(Paint.Cap.ROUND);
            //조종점을 그린다.
            if (prevPoint != null) {
                mPaint.setColor(prevPoint.isPressed ? 0xFF00FF00 : PEN_TOOL_NOR_COLOR);
                canvas.drawPoint(prevPoint.x, prevPoint.y, mPaint);
            }

            if (nextPoint != null) {
                mPaint.setColor(nextPoint.isPressed ? 0xFF00FF00 : PEN_TOOL_NOR_COLOR);
                canvas.drawPoint(nextPoint.x, nextPoint.y, mPaint);
            }
        }
    }

    /**
     * 현재에 그려놓은 펜패스를 제작요소화일에 추가한다.
     */
    private void done() {
        // Nothing happens without a brush. A brush without pen-tool support shows a toast, and an
        // empty path or a true visibility check also stops here.
        AbstractBrush brush = mPaintCanvasView.getCurrentBrush();
        if (brush == null) return;

        if (!brush.isSupportPenTool()) {
            ToastManager.getInstance(mPaintCanvasView.getContext())
                    .show(R.string.not_supported_pentool);
            return;
        }

        if (mPenToolElementList.size() <= 0
                || mPaintCanvasView.checkVisibilityLayer(true)) {
            return;
        }

        // The runnable builds and rasterizes the path, and hands UI work back through view.post.
        CmdAsyncRunnable cmdRunnable = new CmdAsyncRunnable(mPaintCanvasView.getContext());
        cmdRunnable.setRunnable(() -> {
            // The saved path is built from the stored canvas-space elements, the same pairwise way
            // drawPenToolElements builds its screen path.
            PenToolSavedPath psPath = new PenToolSavedPath();
            PenToolElement prevElement = null;
            for (PenToolElement element : mPenToolElementList) {
                if (prevElement != null) {
                    prevElement.getBezierPath(element, psPath);
                }
                prevElement = element;
            }

            if (!psPath.isEmpty()) {
                // work drawing
                FileItem fileItem = mPaintCanvasView.getWorkItemData();
                if (fileItem != null) {
                    Layer layer = fileItem.getSelectedLayer();
                    if (layer != null) {
                        BitmapCanvas canvas = layer.getLayerCanvas();
                        BitmapCanvas tempCanvas = mPaintCanvasView.getTempCanvas();
                        if (canvas != null && tempCanvas != null) {
                            // Canvas updates are blocked while the brush draws and re-enabled on
                            // both the success and failure paths.
                            mPaintCanvasView.availableUpdateCanvas(false);
                            StackItem ret = brush.drawPenTool(canvas, tempCanvas, psPath, layer.isAlphaLock());
                            // On success the path and redo list are wiped without a prompt, and
                            // the returned StackItem joins the view's history; the loading dialog
                            // is hidden on every exit path.
                            if (ret != null) {
                                mPaintCanvasView.post(() -> {
                                    mPaintCanvasView.hideLoadingDialog();

                                    // perform on main thread
                                    clear(false);
                                    mPaintCanvasView.availableUpdateCanvas(true);
                                    mPaintCanvasView.addStackItem(ret, true, false);
                                });
                                return;
                            }
                            mPaintCanvasView.availableUpdateCanvas(true);
                        }
                    }
                }
            }
            mPaintCanvasView.post(() -> mPaintCanvasView.hideLoadingDialog());
        });

        // The loading dialog is shown right after the command starts, and each branch of the
        // runnable hides it.
        cmdRunnable.execute(null);
        mPaintCanvasView.showLoadingDialog();
    }

    /**
     * 모든 펜툴의 리력을 삭제한다.
     */
    private void clear(boolean isConfirmed) {
        // With confirmation, an already empty state shows no popup; otherwise both stacks are
        // emptied only if the user picks yes. done calls this without confirmation.
        if (isConfirmed) {
            if (mPenToolElementList.isEmpty() && mBackUpPenToolElementList.isEmpty())
                return;

            AlertPopup alertPopup = new AlertPopup(mPaintCanvasView.getContext());
            alertPopup.setMessage(R.string.clear_all_paths);
            alertPopup.setNegativeButton(R.string.no, null);
            alertPopup.setPositiveButton(R.string.yes, (dialog, which) -> {
                mPenToolElementList.clear();
                mBackUpPenToolElementList.clear();
                mPaintCanvasView.invalidate();
            });

            alertPopup.show();
        } else {
            mPenToolElementList.clear();
            mBackUpPenToolElementList.clear();
            mPaintCanvasView.invalidate();
        }
    }

    /**
     * 화면을 갱신하는 Runnable
     */
    private class InvalidateRunnable implements Runnable {
        @Override
        public void run() {
            // Redraws whatever view the cursor holds when the delayed post fires.
            if (mPaintCanvasView != null)
                mPaintCanvasView.invalidate();
        }
    }
}
