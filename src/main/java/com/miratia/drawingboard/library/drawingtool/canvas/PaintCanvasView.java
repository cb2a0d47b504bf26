/*
 * Shows a drawing work item and turns touch input into brush strokes that enter its undo history.
 * Touch callbacks feed points, optionally smoothed by two Kalman filters, into one shared path.
 * The selected brush draws that path onto the active layer canvas and a scratch canvas, and the
 * finished stroke becomes a stack item sent through an asynchronous push command whose result
 * comes back to onResponse. onDraw composites the layers into an off-screen canvas and draws it
 * through the view matrix, with brush guides, cursors and a fading zoom mini-map on top. A
 * main-thread handler replays the last move while the finger rests, and onDraw does nothing until
 * setViewRect has built the size rect.
 */
package com.miratia.drawingboard.library.drawingtool.canvas;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.AsyncManager;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.command.request.CmdAsyncRunnable;
import com.miratia.drawingboard.library.data.command.request.CmdDrawingPushItem;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.KalmanFilter;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolderMatrix;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemSet;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemText;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;

import java.util.ArrayList;

/**
 * Passes itself as the request listener to push, undo and redo, so their results return through
 * onResponse on this view.
 */
public class PaintCanvasView extends MotionCanvasView implements IRequestListener {
    /**
     * Mini-map size relative to the view before the zoom correction: at 0.15, a 1000 x 2000 view
     * becomes a 150 x 300 rectangle.
     */
    private static final float VIEW_PORT_SCALE_FACTOR = 0.15f;

    /**
     * Delay in milliseconds before a resting touch is replayed. Each move removes the pending
     * message and sends a new one, so a replay fires only after the finger has stayed still for 20
     * ms.
     */
    private static final long REPEAT_PERIOD = 20;
    private static final int REPEAT_WHAT_KALMAN_FILTER = 100;
    private static final int REPEAT_WHAT_LAZY_DRAWING = 101;

    /**
     * Sent 1500 ms after a pinch ends to start the mini-map fade-out.
     */
    private static final int HIDE_CANVAS_GUIDE = 102;

    /**
     * Off-screen bitmap the size of the work item. mFileItem composites every layer into it when
     * updates are allowed, and onDraw scales it into mSizeRect on screen.
     */
    private BitmapCanvas mRealCanvas;
    /**
     * Last filtered touch point, used as the control point of the next quadTo segment.
     */
    private float mX, mY;
    /**
     * Stroke start point, passed unchanged to every brush callback until the next touch down.
     */
    private float mTouchDownX, mTouchDownY;
    /**
     * Single path reused by every stroke; it is reset on touch down, touch up and cancel.
     */
    private final SavedPathV2 mPath = new SavedPathV2();
    private final Rect mRectToInvalidate = new Rect();
    /**
     * Scratch bitmap the brush draws into during a stroke; it has the same size as the real canvas
     * and is rebuilt with it.
     */
    private BitmapCanvas mTempCanvas;
    protected boolean mIsPreviewPencil;
    /**
     * Layer canvas that just received a picture with the guide requested. The next touch on that
     * canvas shows a hint instead of drawing, and this field is then cleared.
     */
    private BitmapCanvas mLayerCanvasAddedPicture;

    private Matrix mTempMatrix;
    private RectF mViewPortSize;
    private final Paint mPaint = new Paint();
    private final PointF mTempPoint = new PointF();
    private final RectF mTempRect = new RectF();

    /**
     * Filters are created fresh on every touch down while KALMAN_FILTER_LEVEL is positive.
     * Otherwise they keep their last value or stay null, and the move and up paths check for null.
     */
    private KalmanFilter mKalmanX;
    private KalmanFilter mKalmanY;
    /**
     * Flips on every lazy-drawing replay, so the synthetic point alternates 0.1 px to the right
     * and to the left.
     */
    private boolean mCorrectionFlag;
    /**
     * True only while the handler replays a move, which makes onTouchMove join the point with
     * lineTo instead of quadTo.
     */
    private boolean mIsPausedDragging;

    /**
     * Tiled pattern painted under the real canvas when the work item's background is transparent.
     */
    private BitmapShader mBitmapShader;
    private Bitmap mTileBitmap;

    private boolean mIsShowCanvasGuide;
    private float mGuidePaddingTop, mGuidePaddingLeft;
    /**
     * Mini-map alpha. It is set to 255 when a pinch starts and is animated down to 0 after the
     * pinch ends.
     */
    private int mCanvasGuideAlpha;
    private ValueAnimator mGuideAnimator;

    private OnChangeBrushListener mOnChangeBrushListener;
    private OnChangeWorkItemListener mOnChangeWorkItemListener;
    private OnActionInvalidateListener mOnActionInvalidateListener;

    public PaintCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Decodes the transparency tile with a 30 x 30 target size and reads the mini-map screen
     * offsets from dimension resources.
     */
    private void init() {
        mTileBitmap = ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.bg_transparent2, 30, 30);
        mBitmapShader = new BitmapShader(mTileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        mGuidePaddingTop = getContext().getResources().getDimension(R.dimen.y140);
        mGuidePaddingLeft = getContext().getResources().getDimension(R.dimen.x20);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        setViewRect(false);

        //뷰에 표시되는 캔버스 영역
        if (mViewPortSize == null)
            mViewPortSize = new RectF();

        mViewPortSize.set(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mRealCanvas != null)
            mRealCanvas.recycle();
        if (mTempCanvas != null)
            mTempCanvas.recycle();
        if (mTileBitmap != null)
            mTileBitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mFileItem == null || mSizeRect == null)
            return;

        if (mAvailableUpdateCanvas)
            mFileItem.draw(mRealCanvas, mTempCanvas, mSelectedBrush);

        // 메인 화면을 그린다.
        canvas.save();
        // Maps canvas pixels to view pixels with the pan, zoom and rotation held in mDrawMatrix.
        canvas.concat(mDrawMatrix);

        // 작업창 배경색 채우기
        if (mFileItem.getBgColor() == Color.TRANSPARENT) {
            // 배경색이 투명한 경우 반투명 타일 이미지를 그려준다.
            mPaint.setShader(mBitmapShader);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mSizeRect, mPaint);
            // The shader is cleared so later fills with the shared mPaint use a plain color.
            mPaint.setShader(null);
        }

        // 실제 캔버스를 그린다.
        BitmapCanvas realCanvas = mRealCanvas;
        Bitmap bitmap = realCanvas.getBitmap();
        // Skips a bitmap freed by recycle in onDetachedFromWindow or in a forced setViewRect.
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, null, mSizeRect, null);
        canvas.restore();

        // Brush guide, cursors and the thickness preview are drawn in screen coordinates.
        if (mSelectedBrush != null)
            mSelectedBrush.drawGuideBrush(canvas, mDrawMatrix, mChangedScale);
        ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
        if (cursorList != null && !cursorList.isEmpty()) {
            // Cursors share one layer, so the cut and copy holes clear only the dimming above the
            // canvas.
            int cursorLayer = canvas.saveLayer(null, null);
            for (AbstractCursor cursor : cursorList)
                cursor.draw(canvas);
            canvas.restoreToCount(cursorLayer);
        }
        // The pencil preview is scaled by the current zoom about the view center so it matches the
        // stroke size on screen. Its size label is drawn afterwards without that scale.
        if (mIsPreviewPencil && mSelectedBrush != null) {
            canvas.save();
            canvas.scale(mChangedScale, mChangedScale, getWidth() / 2f, getHeight() / 2f);
            mSelectedBrush.drawPreviewPencil(canvas);
            canvas.restore();
            mSelectedBrush.drawPreviewPencilSize(canvas, mChangedScale);
        }

        // 캔버스 미니뷰 그리기(줌 확대)
        if (mIsShowCanvasGuide) {
            // The matrix is allocated lazily once and reused on every frame that shows the
            // mini-map.
            if (mTempMatrix == null)
                mTempMatrix = new Matrix();

            // Builds the mini-map transform: scale the view rect by 0.15, shrink it by 1/zoom
            // about the center of that small rect, then move it by the guide padding. Example: a
            // 1000 x 2000 view at zoom 2 scales to (0, 0, 150, 300) with center (75, 150), then
            // shrinks to a 75 x 150 frame before the padding offset.
            mTempMatrix.reset();
            mTempMatrix.postScale(VIEW_PORT_SCALE_FACTOR, VIEW_PORT_SCALE_FACTOR);
            mTempRect.set(mViewPortSize);
            mTempMatrix.mapRect(mTempRect);
            mTempMatrix.postScale(1 / mChangedScale, 1 / mChangedScale, mTempRect.centerX(), mTempRect.centerY());
            mTempMatrix.postTranslate(mGuidePaddingLeft, mGuidePaddingTop);
            // Maps the whole view rect through the finished transform, giving the frame that
            // stands for what is visible now.
            mTempRect.set(mViewPortSize);
            mTempMatrix.mapRect(mTempRect);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3);
            // The color int carries no alpha of its own; the setAlpha call right after it applies
            // the fading guide alpha.
            mPaint.setColor(0x5CC0AE);
            mPaint.setAlpha(mCanvasGuideAlpha);
            canvas.drawRect(mTempRect, mPaint);

            // 캔버스 가이드뷰 배경 그리기
            canvas.save();

            // Scale, Rotate 변화를 반영한다.
            mTempMatrix.preConcat(mDrawMatrix);
            canvas.concat(mTempMatrix);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xCCCCCC);
            mPaint.setAlpha(mCanvasGuideAlpha / 2);
            canvas.drawRect(mSizeRect, mPaint);
            canvas.restore();

            // Restores full opacity because mPaint is shared with the background fill on the next
            // frame.
            mPaint.setAlpha(255);
        }
    }

    @Override
    public boolean onTouchDown(float touchCurX, float touchCurY) {
        if (checkVisibilityLayer(true))
            return true;

        BitmapCanvas layerCanvas = getActivatedLayerCanvas();

        if (layerCanvas == null)
            return false;

        // The first touch after a picture was added with the guide shows a hint instead of
        // drawing: a toast when the stored flag says the guide was already seen, otherwise the
        // guide popup. Clearing the field makes this happen once.
        if (layerCanvas == mLayerCanvasAddedPicture) {
            if (mLayerCanvasAddedPicture.isShownPictureGuide) {
                Toast toast = Toast.makeText(getContext(), R.string.add_layer2, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, (int)mGuidePaddingTop);
                toast.show();
            } else {
                PictureGuidePopup guidePopup = new PictureGuidePopup(getContext());
                guidePopup.show();
            }
            mLayerCanvasAddedPicture = null;
            return false;
        }

        // Each stroke gets new filters seeded at the down point. The immediate update passes the
        // first point through the same filter as later ones.
        if (SettingEnvironment.KALMAN_FILTER_LEVEL > 0) {
            mKalmanX = new KalmanFilter(SettingEnvironment.KALMAN_FILTER_LEVEL);
            mKalmanY = new KalmanFilter(SettingEnvironment.KALMAN_FILTER_LEVEL);
            mKalmanX.init(touchCurX);
            mKalmanY.init(touchCurY);
            touchCurX = (float) mKalmanX.update(touchCurX);
            touchCurY = (float) mKalmanY.update(touchCurY);
        }

        // mX and mY follow the stroke, while mTouchDownX and mTouchDownY stay fixed until the next
        // touch down.
        mX = touchCurX;
        mTouchDownX = touchCurX;
        mY = touchCurY;
        mTouchDownY = touchCurY;

        mPath.reset();
        mPath.moveTo(touchCurX, touchCurY);

        mSelectedBrush.touchDownBrush(layerCanvas, mTempCanvas, touchCurX, touchCurY);

        // Redraws only the bounds the brush reports for this touch, not the whole canvas.
        invalidateDrawingArea();

        return true;
    }

    @Override
    public void onTouchMove(float touchCurX, float touchCurY) {
        if (checkVisibilityLayer(false))
            return;

        BitmapCanvas layerCanvas = getActivatedLayerCanvas();
        if (layerCanvas == null)
            return;

        boolean useKalmanFilter = SettingEnvironment.KALMAN_FILTER_LEVEL > 0;
        float filteredX = touchCurX;
        float filteredY = touchCurY;

        // The filters are null when the stroke began with smoothing off, and the raw point is used
        // then.
        if (useKalmanFilter && mKalmanX != null && mKalmanY != null) {
            filteredX = (float) mKalmanX.update(touchCurX);
            filteredY = (float) mKalmanY.update(touchCurY);
        }

        // 항상 라인 스무딩을 위해 quadTo 가 호출되는데, LazyDrawing의 경우 항상 1획으로 이어지는 패스가 필요하기 때문에
        // 선을 이어주는 작업을 해준다.
        // 상태값을 체크하여 lineTo를 한다.
        boolean isLazyDrawingMode = mSelectedBrush.isSupportLazyDrawing();
        // A replayed lazy-drawing move joins with a straight line so the path stays one connected
        // stroke.
        if (isLazyDrawingMode && !useKalmanFilter && mIsPausedDragging)
            mPath.lineTo(filteredX, filteredY);
        else
            mPath.quadTo(mX, mY, (filteredX + mX) / 2, (filteredY + mY) / 2);

        mX = filteredX;
        mY = filteredY;

        mSelectedBrush.touchMoveBrush(layerCanvas, mTempCanvas, mPath, mTouchDownX, mTouchDownY, filteredX, filteredY);

        invalidateDrawingArea();

        // Sends a replay of the raw point 20 ms later, after removing the old message so only the
        // newest pause triggers it. mTempPoint is shared and overwritten on every move, so the
        // message always carries the latest raw point.
        if (mHandler != null) {
            if (useKalmanFilter) {
                mHandler.removeMessages(REPEAT_WHAT_KALMAN_FILTER);
                mTempPoint.set(touchCurX, touchCurY);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(REPEAT_WHAT_KALMAN_FILTER, mTempPoint), REPEAT_PERIOD);
            } else {
                if (isLazyDrawingMode) {
                    mHandler.removeMessages(REPEAT_WHAT_LAZY_DRAWING);
                    mTempPoint.set(touchCurX, touchCurY);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(REPEAT_WHAT_LAZY_DRAWING, mTempPoint), REPEAT_PERIOD);
                }
            }
        }
    }

    @Override
    public void onTouchMove(SavedPathV2 path, float touchCurX, float touchCurY) {
        if (checkVisibilityLayer(false))
            return;

        BitmapCanvas layerCanvas = getActivatedLayerCanvas();

        if (layerCanvas == null)
            return;

        mSelectedBrush.touchMoveBrush(layerCanvas, mTempCanvas, path, mTouchDownX, mTouchDownY, touchCurX, touchCurY);

        invalidateDrawingArea();
    }

    @Override
    public void onTouchUp(float touchCurX, float touchCurY, boolean outOfBound) {
        boolean useKalmanFilter = SettingEnvironment.KALMAN_FILTER_LEVEL > 0;
        if (useKalmanFilter) {
            mHandler.removeMessages(REPEAT_WHAT_KALMAN_FILTER);
        } else {
            if(mSelectedBrush.isSupportLazyDrawing())
                mHandler.removeMessages(REPEAT_WHAT_LAZY_DRAWING);
        }

        if (checkVisibilityLayer(false))
            return;

        Layer activatedLayer = mFileItem.getSelectedLayer();
        if (activatedLayer == null)
            return;

        BitmapCanvas layerCanvas = activatedLayer.getLayerCanvas();
        // Nothing is committed when mPath has no segments.
        if (mPath.isEmpty() || layerCanvas == null)
            return;

        if (useKalmanFilter && mKalmanX != null && mKalmanY != null) {
            touchCurX = (float) mKalmanX.update(touchCurX);
            touchCurY = (float) mKalmanY.update(touchCurY);
        }

        // The last segment is a straight line to the point where the finger lifted.
        mPath.lineTo(touchCurX, touchCurY);
        // Fill and gradient brushes run their touch-up work in a background runnable behind a
        // loading dialog. Every other brush commits on this thread at once.
        if(mSelectedBrush.getBrushType() != Palette.BRUSH_TYPE.TYPE_FILL_COLOR && mSelectedBrush.getBrushType() != Palette.BRUSH_TYPE.TYPE_GRADIENT) {
            StackItem stackItem = mSelectedBrush.touchUpBrush(layerCanvas, mTempCanvas, mPath, mTouchDownX, mTouchDownY,
                                                              touchCurX, touchCurY, outOfBound, activatedLayer.isAlphaLock());
            // The path is reset right after the brush returns its item, before the item is pushed.
            mPath.reset();

            if (stackItem != null)
                addStackItem(stackItem, false, false);
            else
                invalidate();
        } else {
            // Copies for the lambda, which needs effectively final values; the parameters were
            // reassigned by the filter above.
            float finalTouchCurX = touchCurX;
            float finalTouchCurY = touchCurY;
            CmdAsyncRunnable runnable = new CmdAsyncRunnable(getContext());
            // Runs off the UI thread. Dialog handling and the push are posted back to the view.
            runnable.setRunnable(() -> {
                StackItem stackItem = mSelectedBrush.touchUpBrush(layerCanvas, mTempCanvas, mPath, mTouchDownX,
                                                                  mTouchDownY, finalTouchCurX, finalTouchCurY,
                                                                  outOfBound, activatedLayer.isAlphaLock());
                mPath.reset();

                if (stackItem != null) {
                    post(() -> {
                        hideLoadingDialog();
                        availableUpdateCanvas(true);

                        addStackItem(stackItem, false, false);
                    });
                } else {
                    post(() -> {
                        invalidate();
                        hideLoadingDialog();
                    });

                    availableUpdateCanvas(true);
                }
            });
            // availableUpdateCanvas(false) is called before the work starts, and (true) is called
            // in both branches of the runnable, which brackets the background brush work.
            availableUpdateCanvas(false);
            runnable.execute(null);
            showLoadingDialog();
        }
    }

    @Override
    public void onTouchUp(SavedPathV2 path, float touchCurX, float touchCurY) {
        if (checkVisibilityLayer(false))
            return;

        Layer activatedLayer = mFileItem.getSelectedLayer();
        if (activatedLayer == null)
            return;

        BitmapCanvas layerCanvas = activatedLayer.getLayerCanvas();
        if (path.isEmpty() || layerCanvas == null)
            return;

        StackItem stackItem = mSelectedBrush.touchUpBrush(layerCanvas, mTempCanvas, path, mTouchDownX, mTouchDownY, touchCurX, touchCurY, false, activatedLayer.isAlphaLock());
        if (stackItem != null) {
            addStackItem(stackItem, false, false);
        } else {
            invalidate();
        }
    }

    @Override
    public void onTouchPointerDown(float touchCurX, float touchCurY) {
        boolean useKalmanFilter = SettingEnvironment.KALMAN_FILTER_LEVEL > 0;
        if (useKalmanFilter) {
            mHandler.removeMessages(REPEAT_WHAT_KALMAN_FILTER);
        } else {
            if(mSelectedBrush.isSupportLazyDrawing())
                mHandler.removeMessages(REPEAT_WHAT_LAZY_DRAWING);
        }

        if (checkVisibilityLayer(false))
            return;

        BitmapCanvas layerCanvas = getActivatedLayerCanvas();
        if (layerCanvas == null)
            return;

        mSelectedBrush.touchPointerDown(layerCanvas, mTempCanvas, mPath, mTouchDownX, mTouchDownY, touchCurX, touchCurY);
    }

    @Override
    public void onTouchPointerUp(float touchCurX, float touchCurY) {
        // not use
    }

    @Override
    public void onTouchCancel(float touchCurX, float touchCurY) {
        mHandler.removeMessages(REPEAT_WHAT_KALMAN_FILTER);
        mHandler.removeMessages(REPEAT_WHAT_LAZY_DRAWING);

        if (checkVisibilityLayer(false))
            return;

        BitmapCanvas layerCanvas = getActivatedLayerCanvas();
        if (layerCanvas == null)
            return;

        mSelectedBrush.touchCancel(layerCanvas, mTempCanvas, mPath, mTouchDownX, mTouchDownY, touchCurX, touchCurY);

        mPath.reset();
        mFileItem.setInvalidateRect(mSizeRect);
        invalidate(mSizeRect);
    }

    @Override
    public boolean onScaleBegin(CanvasScaleGestureDetector detector) {
        mHandler.removeMessages(HIDE_CANVAS_GUIDE);
        if (mGuideAnimator != null)
            mGuideAnimator.cancel();
        mCanvasGuideAlpha = 255;
        return super.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(CanvasScaleGestureDetector detector) {
        boolean isPinch = super.onScale(detector);
        mIsShowCanvasGuide = mChangedScale > mOriginalScale;
        return isPinch;
    }

    @Override
    public void onScaleEnd(CanvasScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        mHandler.sendEmptyMessageDelayed(HIDE_CANVAS_GUIDE, 1500);
    }

    @Override
    public boolean onResponse(AbstractCommand cmd) {
        CommandDefinition.COMMAND_ID cmdId = cmd.getCommandId();
        switch (cmdId) {
            case CMD_DRAWING_PUSH_ITEM:
            case CMD_DRAWING_UNDO:
            case CMD_DRAWING_REDO: {
                boolean isHandleLoadingDialog = true;
                // A push closes the dialog only when it was asked to handle it. Undo and redo
                // always close it, since undo() and redo() show it when work starts.
                if (cmd.getCommandId() == CommandDefinition.COMMAND_ID.CMD_DRAWING_PUSH_ITEM)
                    isHandleLoadingDialog = ((CmdDrawingPushItem) cmd).isHandleLoadingDialog();
                if (isHandleLoadingDialog)
                    hideLoadingDialog();

                // Result code 0 is the success case. On any other code only the dialog handling
                // above takes effect.
                if (cmd.getResultCode() == 0) {
                    // The work-item listener is told of an update only when no further push is
                    // queued, so a burst of strokes yields one notification.
                    if (!AsyncManager.getInstance().isWaitingCommand(CommandDefinition.COMMAND_ID.CMD_DRAWING_PUSH_ITEM)) {
                        if (mOnChangeWorkItemListener != null)
                            mOnChangeWorkItemListener.onUpdatedWorkItem();
                    }

                    // A push was already drawn by the touch path, so only undo and redo need a
                    // full recomposite.
                    if (cmdId != CommandDefinition.COMMAND_ID.CMD_DRAWING_PUSH_ITEM)
                        invalidatePaintCanvas();

                    if (mFileItem != null)
                        mFileItem.setIsEditing(true, getContext());
                }
                break;
            }
        }
        return true;
    }

    /**
     * 현재 레이어 전체를 지운다.
     */
    public void eraseAllCurrentLayer() {
        if (checkVisibilityLayer(true))
            return;

        BitmapCanvas layerCanvas = getActivatedLayerCanvas();
        if (layerCanvas == null)
            return;

        AbstractBrush eraser = Palette.getInstance(getContext()).getBrush(Palette.BRUSH_TYPE.TYPE_ERASER_FILL);
        Rect eraseBound = new Rect(mSizeRect);
        SavedPathV2 erasePath = new SavedPathV2();
        erasePath.addRect(eraseBound.left, eraseBound.top, eraseBound.right, eraseBound.bottom);
        layerCanvas.drawPath(erasePath, eraser.getPaint());
        addStackItem(new StackItemPathV2(getContext(), erasePath, eraseBound, 1.0f, eraser.getColor(), 255, true,
                Palette.BRUSH_TYPE.TYPE_ERASER_FILL), false, true);
    }

    /**
     * Sends the item to the active layer's history through an asynchronous push whose result
     * returns to onResponse. Items without bounds, or with bounds that do not overlap the canvas,
     * are dropped. Example: bounds (-50, -50, -10, -10) miss (0, 0, w, h). updateBounds picks a
     * full recomposite; otherwise only the brush's last invalidate bounds are redrawn.
     */
    public void addStackItem(StackItem stackItem, boolean showLoadingDialog, boolean updateBounds) {
        if (stackItem == null)
            return;

        Rect rect = stackItem.getBounds();
        if (rect == null)
            return;

        if (!rect.intersects(mSizeRect.left, mSizeRect.top, mSizeRect.right, mSizeRect.bottom))
            return;

        // Requires a work item with a selected layer, since the push targets whatever layer is
        // selected at this moment.
        CmdDrawingPushItem cmd = new CmdDrawingPushItem(getContext());
        cmd.setLayer(mFileItem.getSelectedLayer());
        cmd.setStackItem(stackItem);
        cmd.setHandleLoadingDialog(showLoadingDialog);
        cmd.execute(this);

        if (updateBounds)
            invalidatePaintCanvas();
        else
            invalidateDrawingArea();

        if (showLoadingDialog)
            showLoadingDialog();
    }

    /**
     * 현재 캔버스에 다시 그린다.
     */
    public void invalidatePaintCanvas() {
        invalidatePaintCanvas(false);
    }

    /**
     * 현재 캔버스에 다시 그린다.
     *
     * @param refresh boolean
     */
    public void invalidatePaintCanvas(boolean refresh) {
         // Marks the whole canvas dirty so the next onDraw recomposites every layer.
         if (mFileItem != null)
             mFileItem.setInvalidateRect(mSizeRect);

        // refresh also wipes the scratch canvas, so nothing from an unfinished stroke survives;
        // setWorkItem uses this when the work item is cleared.
        if (refresh && mTempCanvas != null)
            mTempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        if (mOnActionInvalidateListener != null)
            mOnActionInvalidateListener.onInvalidate();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        if (mOnActionInvalidateListener != null)
            mOnActionInvalidateListener.onInvalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (mOnActionInvalidateListener != null)
            mOnActionInvalidateListener.onInvalidate();
    }

    /**
     * Tells the work-item listener of a layer change and recomposites the whole canvas.
     */
    public void changedLayerInformation() {
        if (mOnChangeWorkItemListener != null)
            mOnChangeWorkItemListener.onUpdatedWorkItem();
        invalidatePaintCanvas();
    }

    /**
     * set background color of current work item.
     */
    public void setWorkItemBackgroundColor(@ColorInt int color) {
        mFileItem.setBgColor(color);
        if (mOnChangeWorkItemListener != null)
            mOnChangeWorkItemListener.onUpdatedWorkItem();
        invalidatePaintCanvas();
    }

    /**
     * Cursors get the undo first, starting with the last in the list; the first one that takes it
     * ends the call. Only when none does is the whole canvas marked dirty and the work item
     * undone, with the loading dialog shown when that call returns true.
     */
    public void undo() {
        if(checkVisibilityLayer(true))
            return;

        if(mFileItem == null)
            return;

        ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
        if(cursorList != null) {
            for(int i = cursorList.size() - 1; i >= 0; i--) {
                if(cursorList.get(i).undo())
                    return;
            }
        }

        mFileItem.setInvalidateRect(mSizeRect);
        if(mFileItem.undo(getContext(), this))
            showLoadingDialog();
    }

    /**
     * Redo runs in a different order from undo. The work item goes first unless some cursor is
     * still undoable. The cursors are tried, last in the list first, only when a cursor is
     * undoable or the work item had nothing to redo.
     */
    public void redo() {
        if(checkVisibilityLayer(true))
            return;

        if(mFileItem == null)
            return;

        ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
        boolean hasUndoableCursor = false;
        if(cursorList != null) {
            for(int i = cursorList.size() - 1; i >= 0; i--) {
                if(cursorList.get(i).isUndoable()) {
                    hasUndoableCursor = true;
                    break;
                }
            }
        }

        // 되돌릴 커서가 없으면 작업물의 redo를 먼저 시도한다.
        if(!hasUndoableCursor && mFileItem.redo(getContext(), this)) {
            showLoadingDialog();
            return;
        }

        if(cursorList != null) {
            for(int i = cursorList.size() - 1; i >= 0; i--) {
                boolean result =  cursorList.get(i).redo();
                if(result)
                    break;
            }
        }
    }

    /**
     * Each layer edit is ignored without a work item; otherwise it recomposites the full canvas
     * and tells the work-item listener.
     */
    public void addLayer(Layer layer, int selectedLayerIndex) {
        if (mFileItem == null)
            return;

        mFileItem.addLayer(layer, selectedLayerIndex);
        invalidatePaintCanvas();
        if (mOnChangeWorkItemListener != null)
            mOnChangeWorkItemListener.onUpdatedWorkItem();
    }

    /**
     * Returns whatever the work item reports as removed, or null when there is no work item.
     */
    public ArrayList<Layer> removeLayer(Layer layer) {
        if (mFileItem == null)
            return null;

        ArrayList<Layer> removedLayers = mFileItem.removeLayer(layer);
        invalidatePaintCanvas();
        if (mOnChangeWorkItemListener != null)
            mOnChangeWorkItemListener.onUpdatedWorkItem();

        return removedLayers;
    }

    public void moveLayer(int fmIndex, int toIndex) {
        if (mFileItem == null)
            return;

        mFileItem.move(fmIndex, toIndex);
        invalidatePaintCanvas();
        if (mOnChangeWorkItemListener != null)
            mOnChangeWorkItemListener.onUpdatedWorkItem();
    }

    public BitmapCanvas getRealCanvas() {
        return mRealCanvas;
    }

    /**
     * set current brush on view port.
     */
    public void setCurrentBrush(AbstractBrush brush) {
        // The brush receives the current angle and both scales before the listener hears of it, so
        // it matches the view from its first touch.
        mSelectedBrush = brush;
        mSelectedBrush.setCanvasAngle(mAngle);
        mSelectedBrush.setCanvasScale(mChangedScale, mOriginalScale);
        if (mOnChangeBrushListener != null)
            mOnChangeBrushListener.onChangeBrush(brush);
    }

    /**
     * get current brush of view port.
     */
    public AbstractBrush getCurrentBrush() {
        return mSelectedBrush;
    }

    public void setOnChangeBrushListener(OnChangeBrushListener listener) {
        mOnChangeBrushListener = listener;
    }

    public void setOnChangeWorkItemListener(OnChangeWorkItemListener listener) {
        mOnChangeWorkItemListener = listener;
    }

    public void setOnActionInvalidateListener(OnActionInvalidateListener listener) {
        mOnActionInvalidateListener = listener;
    }

    /**
     * Releases the current item, even when the same item is passed again, then swaps in the new
     * one and notifies the listener only when it differs. Null clears the scratch canvas and
     * stops. Otherwise the item is fitted to the requested size, its layer canvases are rebuilt,
     * new real and scratch canvases are forced, and the size is shown.
     */
    public void setWorkItem(FileItem fileItem, int newCavnasWidth, int newCavnasHeight) {
        if (mFileItem != null)
            mFileItem.release();

        if (mFileItem == null || mFileItem != fileItem) {
            mFileItem = fileItem;
            if (fileItem != null) {
                if (mOnChangeWorkItemListener != null)
                    mOnChangeWorkItemListener.onChangeWorkItem(fileItem);
            }
        }

        // mFileItem is null at this point, so the refresh only clears the scratch canvas and
        // redraws an empty view.
        if(fileItem == null) {
            invalidatePaintCanvas(true);
            return;
        }

        // 이미지 해상도 변경시 체크 필요한 부분
        mFileItem.checkCanvasSize(newCavnasWidth, newCavnasHeight);
        mFileItem.updateLayerCanvas();
        // Forcing rebuilds both bitmaps at the new size and resets zoom, rotation and pan.
        setViewRect(true);
        invalidatePaintCanvas();

        // 변경된 사이즈 토스트로 출력
        ToastManager.getInstance(getContext()).show(mFileItem.getWidth() + " x " + mFileItem.getHeight());
    }

    public Rect getViewRect() {
        return mSizeRect;
    }

    public FileItem getWorkItemData() {
        return mFileItem;
    }

    /**
     * Draws the picture onto the active layer at once, then pushes it with a loading dialog and a
     * full recomposite.
     */
    public void addPicture(StackItemBitmapHolderMatrix stkbmpHolder, boolean isShownPictureGuide) {
        if (checkVisibilityLayer(true))
            return;

        if (mFileItem == null || stkbmpHolder == null)
            return;

        mSelectedBrush.setBoundsToAddHistory(stkbmpHolder.getBounds());

        BitmapCanvas canvas = mFileItem.getSelectedLayer().getLayerCanvas();
        stkbmpHolder.draw(canvas);
        addStackItem(stkbmpHolder, true, true);

        // With the guide requested, the target canvas is remembered with the stored preference
        // flag, so the next touch on it shows a hint in onTouchDown.
        if (isShownPictureGuide) {
            mLayerCanvasAddedPicture = canvas;
            mLayerCanvasAddedPicture.isShownPictureGuide = SharedPreferencesManager.getsInstance(getContext()).
                                                                                   getBooleanValue("PREF_KEY_IS_SHOWN_PICTURE_GUIDE");
        }
    }

    /**
     * Draws the text onto the active layer first and then pushes it, with a loading dialog and a
     * full recomposite.
     */
    public void addText(StackItemText stackItemText) {
        if (checkVisibilityLayer(true))
            return;

        if (mFileItem == null || stackItemText == null)
            return;

        BitmapCanvas canvas = mFileItem.getSelectedLayer().getLayerCanvas();
        stackItemText.draw(canvas);
        mSelectedBrush.setBoundsToAddHistory(stackItemText.getBounds());
        addStackItem(stackItemText, true, true);
    }

    /**
     * @param pathStackItem
     *            잘라내기 영역 path(변형값 적용된 pathV2)
     * @param stkbmpHolder
     *            잘라내기 영역 이미지
     */
    public void addCut(StackItemPathV2 pathStackItem, StackItemBitmapHolderMatrix stkbmpHolder) {
        // Groups the cleared path and the image into one set whose bounds cover both, so the cut
        // enters the history as one item. The path is added first so the hole is drawn before the
        // image.
        if (checkVisibilityLayer(true))
            return;

        if (mFileItem == null || pathStackItem == null || stkbmpHolder == null)
            return;

        BitmapCanvas canvas = mFileItem.getSelectedLayer().getLayerCanvas();
        StackItemSet stack = new StackItemSet();
        Rect totalBound = new Rect(pathStackItem.getBounds());
        totalBound.union(stkbmpHolder.getBounds());
        stack.setBound(totalBound);
        stack.addStackItem(pathStackItem);
        stack.addStackItem(stkbmpHolder);    // 먼저 잘린 path 캔버스 영역을 그려준다.
        stack.draw(canvas);
        mSelectedBrush.setBoundsToAddHistory(stack.getBounds());
        addStackItem(stack, true, true);
    }

    /**
     * Copies the pixels inside path from the active layer into a bitmap the size of the path's
     * bounds. It then clears that region on the layer and returns the bitmap with a path item for
     * the hole. Returns null for a locked item, a missing layer, canvas or bitmap, bounds off the
     * layer, or a zero-size cut.
     */
    public Pair<Bitmap, StackItemPathV2> cut(SavedPathV2 path) {
        if (mFileItem == null)
            return null;

        if (mFileItem.isLocked()) {
            ToastManager.getInstance(getContext()).show(R.string.locking_status);
            return null;
        }

        Layer layer = mFileItem.getSelectedLayer();
        if (layer == null)
            return null;

        BitmapCanvas layerCanvas = layer.getLayerCanvas();
        if (layerCanvas == null)
            return null;

        Bitmap src = layerCanvas.getBitmap();
        if (src == null)
            return null;

        RectF boundF = new RectF();
        path.computeBounds(boundF, true);

        float right = src.getWidth();
        float bottom = src.getHeight();
        if (!boundF.intersects(0, 0, right, bottom))
            return null;

        // 비트맵 연산을 위해 boundF 를 원본 비트맵 사이즈에 맞춰 정리한다.
        float deltaX = -boundF.left;
        float deltaY = -boundF.top;

        if (boundF.left < 0)
            boundF.left = deltaX = 0;
        if (boundF.top < 0)
            boundF.top = deltaY = 0;
        if (boundF.right > right)
            boundF.right = right;
        if (boundF.bottom > bottom)
            boundF.bottom = bottom;

        // Edges are rounded so the bitmap size and the copy offset are whole pixels. Bounds that
        // round to zero width or height yield null below.
        boundF.left = Math.round(boundF.left);
        boundF.top = Math.round(boundF.top);
        boundF.right = Math.round(boundF.right);
        boundF.bottom = Math.round(boundF.bottom);
        int cutW = Math.round(boundF.width());
        int cutH = Math.round(boundF.height());

        if (cutW == 0 || cutH == 0)
            return null;

        // A null result from createBitmap is reported as out of memory.
        Bitmap cutBitmap = Bitmap.createBitmap(cutW, cutH, src.getConfig());
        if (cutBitmap == null) {
            EtcUtils.notifyOutOfMemory(getContext(), R.string.out_of_memory);
            return null;
        }

        // The path is painted opaque into the empty bitmap before ImageUtil.copy reads pixels from
        // src at the rounded top-left offset.
        Canvas cutCanvas = new Canvas(cutBitmap);
        Paint cutBitmapPaint = new Paint();
        cutBitmapPaint.setAntiAlias(true);
        cutBitmapPaint.setStyle(Paint.Style.FILL);
        cutBitmapPaint.setColor(Color.BLACK);
        cutCanvas.save();
        cutCanvas.translate(deltaX, deltaY);
        cutCanvas.drawPath(path, cutBitmapPaint);
        cutCanvas.restore();

        ImageUtil.copy(src, cutBitmap, Math.round(boundF.left), Math.round(boundF.top));

        // 활성화 레이어에서 복사된 영역을 잘라낸다.
        Rect dirtyRect = new Rect(Math.round(boundF.left), Math.round(boundF.top),
                Math.round(boundF.right), Math.round(boundF.bottom));
        // The same paint, switched to CLEAR, erases the path on the layer in layer coordinates,
        // with no shift.
        cutBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        layerCanvas.drawPath(path, cutBitmapPaint);
        invalidateDrawingArea(dirtyRect);

        SavedPathV2 newPath = new SavedPathV2(path);
        // The hole is recorded as a filled path over the clamped bounds, with width 0 and an
        // opaque color.
        StackItemPathV2 newStackItem = new StackItemPathV2(getContext(), newPath, dirtyRect, 0, Color.RED,
                255, true, Palette.BRUSH_TYPE.TYPE_BALLPEN_FILL);

        return Pair.create(cutBitmap, newStackItem);
    }

    /**
     * Uses the same clamping, rounding and masking as cut but leaves the layer untouched. It
     * returns the clamped, rounded bounds in place of a history item.
     */
    public Pair<Bitmap, RectF> copy(SavedPathV2 path) {
        if (mFileItem == null)
            return null;

        if (mFileItem.isLocked()) {
            ToastManager.getInstance(getContext()).show(R.string.locking_status);
            return null;
        }

        Layer layer = mFileItem.getSelectedLayer();
        if (layer == null)
            return null;

        BitmapCanvas layerCanvas = layer.getLayerCanvas();
        if (layerCanvas == null)
            return null;

        Bitmap src = layerCanvas.getBitmap();
        if (src == null)
            return null;

        RectF boundF = new RectF();
        path.computeBounds(boundF, true);

        float right = src.getWidth();
        float bottom = src.getHeight();
        if (!boundF.intersects(0, 0, right, bottom))
            return null;

        // 비트맵 연산을 위해 boundF 를 원본 비트맵 사이즈에 맞춰 정리한다.
        float deltaX = -boundF.left;
        float deltaY = -boundF.top;

        if (boundF.left < 0)
            boundF.left = deltaX = 0;
        if (boundF.top < 0)
            boundF.top = deltaY = 0;
        if (boundF.right > right)
            boundF.right = right;
        if (boundF.bottom > bottom)
            boundF.bottom = bottom;

        boundF.left = Math.round(boundF.left);
        boundF.top = Math.round(boundF.top);
        boundF.right = Math.round(boundF.right);
        boundF.bottom = Math.round(boundF.bottom);
        int cutW = Math.round(boundF.width());
        int cutH = Math.round(boundF.height());

        if (cutW == 0 || cutH == 0)
            return null;

        Bitmap cutBitmap = Bitmap.createBitmap(cutW, cutH, src.getConfig());
        if (cutBitmap == null) {
            EtcUtils.notifyOutOfMemory(getContext(), R.string.out_of_memory);
            return null;
        }

        Canvas cutCanvas = new Canvas(cutBitmap);
        Paint cutBitmapPaint = new Paint();
        cutBitmapPaint.setAntiAlias(true);
        cutBitmapPaint.setStyle(Paint.Style.FILL);
        cutBitmapPaint.setColor(Color.BLACK);
        cutCanvas.save();
        cutCanvas.translate(deltaX, deltaY);
        cutCanvas.drawPath(path, cutBitmapPaint);
        cutCanvas.restore();

        ImageUtil.copy(src, cutBitmap, Math.round(boundF.left), Math.round(boundF.top));

        return Pair.create(cutBitmap, boundF);
    }

    /**
     * Flips the active layer through the work item, then tells the listener and recomposites the
     * whole canvas.
     */
    public void flipCurrentLayer(Boolean isFrontBack) {
        if (checkVisibilityLayer(true))
            return;

        if (mFileItem == null)
            return;

        mFileItem.flipCurrentLayer(isFrontBack);
        if (mOnChangeWorkItemListener != null)
            mOnChangeWorkItemListener.onUpdatedWorkItem();
        invalidatePaintCanvas();
    }

    public Layer getActivatedLayer() {
        if (mFileItem == null)
            return null;

        return mFileItem.getSelectedLayer();
    }

    /**
     * Null when there is no work item, no selected layer or no canvas on that layer; the touch
     * handlers stop on null.
     */
    public BitmapCanvas getActivatedLayerCanvas() {
        if (mFileItem == null)
            return null;

        Layer layer = mFileItem.getSelectedLayer();
        if (layer == null)
            return null;

        return layer.getLayerCanvas();
    }

    public BitmapCanvas getTempCanvas() {
        return mTempCanvas;
    }

    /**
     * Redraws at once so the pencil preview appears or disappears without waiting for another
     * change.
     */
    public void setPreviewPencil(boolean isPreviewPencil) {
        this.mIsPreviewPencil = isPreviewPencil;
        invalidate();
    }

    /**
     * is preview pencil mode now?
     */
    public boolean isPreviewPencil() {
        return this.mIsPreviewPencil;
    }

    public float getOriginalScale() {
        return mOriginalScale;
    }

    /**
     * Returns true when drawing must be blocked: no work item, a locked item, no selected layer, a
     * hidden layer or a layer with no canvas. Toasts appear only when showToast is set, and never
     * for the missing item or missing layer cases.
     */
    public boolean checkVisibilityLayer(boolean showToast) {
        if (mFileItem != null) {
            if (mFileItem.isLocked()) {
                if (showToast)
                    ToastManager.getInstance(getContext()).show(R.string.locking_status);
                return true;
            }

            Layer layer = mFileItem.getSelectedLayer();
            if(layer == null)
                return true;

            if (!layer.isVisible()) {
                if (showToast)
                    ToastManager.getInstance(getContext()).show(R.string.fail_to_draw_hidden_layer);
                return true;
            }

            if(layer.getLayerCanvas() == null) {
                if (showToast)
                    ToastManager.getInstance(getContext()).show(R.string.fail_to_draw_no_canvas);
                return true;
            }

            return false;
        }
        return true;
    }

    /**
     * Cut and copy cursors hide all menus first, passing on whether the cursor can be closed.
     */
    public AbstractCursor showCursor(AbstractCursor.CURSOR_TYPE type, boolean isClosable) {
        if((type == AbstractCursor.CURSOR_TYPE.CURSOR_CUT || type == AbstractCursor.CURSOR_TYPE.CURSOR_COPY)
           && mOnCanvasTouchMoveListener != null)
            mOnCanvasTouchMoveListener.onHideAllMenus(isClosable);

        return CursorManager.getInstance().showCursor(this, type, isClosable);
    }

    /**
     * Takes the last cursor in the list, or the one before it when that last cursor is a pen, and
     * calls showCursor again with its type and not closable. Returns false when there is no cursor
     * or only a single pen cursor.
     */
    public boolean hideCurrentCursor() {
        ArrayList<AbstractCursor> cursorList = CursorManager.getInstance().getCursorList();
        if(cursorList == null || cursorList.isEmpty())
            return false;

        AbstractCursor cursor = cursorList.get(cursorList.size() - 1);

        if(cursor.getCursorType() == AbstractCursor.CURSOR_TYPE.CURSOR_PEN) {
            if(cursorList.size() < 2)
                return false;
            cursor = cursorList.get(cursorList.size() - 2);
        }

        AbstractCursor.CURSOR_TYPE type = cursor.getCursorType();
        CursorManager.getInstance().showCursor(this, type, false);

        if ((type == AbstractCursor.CURSOR_TYPE.CURSOR_CUT || type == AbstractCursor.CURSOR_TYPE.CURSOR_COPY)
            && mOnCanvasTouchMoveListener != null)
            mOnCanvasTouchMoveListener.onHideAllMenus(false);

        return true;
    }

    /**
     * redraw with invalidateBounds of selected brush
     */
    protected void invalidateDrawingArea() {
        mRectToInvalidate.set(mSelectedBrush.getBoundsToInvalidate());
        mFileItem.setInvalidateRect(mRectToInvalidate);
        convertToRealInvalidateBound(mRectToInvalidate);
        invalidate(mRectToInvalidate);
    }

    /**
     * Same as above for an explicit canvas-space rect. The values are copied into
     * mRectToInvalidate, so the caller's rect is not converted.
     */
    protected void invalidateDrawingArea(Rect rect) {
        mRectToInvalidate.set(rect);
        mFileItem.setInvalidateRect(mRectToInvalidate);
        convertToRealInvalidateBound(mRectToInvalidate);
        invalidate(mRectToInvalidate);
    }

    /**
     * Does nothing until the view and the work item both have positive sizes. Fits the canvas
     * inside the view at the smaller ratio and centers it. Example: a 1080 x 1920 view and a 2000
     * x 2000 canvas give scale 0.54, a 1080 x 1080 image offset by (0, 420).
     */
    private void setViewRect(boolean isForce) {
        if (mFileItem == null)
            return;

        float w = getWidth();
        float h = getHeight();
        int cw = mFileItem.getWidth();
        int ch = mFileItem.getHeight();

        if (w > 0 && h > 0 && cw > 0 && ch > 0) {
            // Without force, existing bitmaps are kept, so a plain view resize only refits the
            // matrix.
            if (isForce || mRealCanvas == null) {
                if (mRealCanvas != null)
                    mRealCanvas.recycle();

                Bitmap realBmp = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
                mRealCanvas = new BitmapCanvas(realBmp, this);
            }

            if (isForce || mTempCanvas == null) {
                if (mTempCanvas != null)
                    mTempCanvas.recycle();

                Bitmap tempBmp = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
                mTempCanvas = new BitmapCanvas(tempBmp, this);
            }

            mOriginalScale = Math.min(w / cw, h / ch);
            mChangedScale = mOriginalScale;

            // A refit discards any pan, zoom or rotation, so the brush is synced to the reset
            // values.
            mAngle = 0;
            if (mSelectedBrush != null) {
                mSelectedBrush.setCanvasAngle(mAngle);
                mSelectedBrush.setCanvasScale(mChangedScale, mOriginalScale);
            }

            mDrawMatrix.reset();
            mDrawMatrix.postScale(mOriginalScale, mOriginalScale);
            mDrawMatrix.postTranslate(Math.abs((w - (cw * mOriginalScale))) * 0.5F, Math.abs(
                    (h - (ch * mOriginalScale))) * 0.5F);

            // mSizeRect is the canvas in its own pixels; it is the target for drawBitmap and for
            // every full-canvas invalidate.
            mSizeRect = new Rect(0, 0, cw, ch);

            // Shows the pen cursor, closable when CURSOR_MODE is non-zero, and refits the symmetry
            // cursor to the new bounds when one exists.
            showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN, SettingEnvironment.CURSOR_MODE != 0);
            SymmetricalCursor symmetricalCursor = (SymmetricalCursor) CursorManager.getInstance().
                                                                                   getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
            if (symmetricalCursor != null)
                symmetricalCursor.refresh(mSizeRect);

            invalidatePaintCanvas();
        }
    }

    /**
     * Uses the main looper so replays call onTouchMove on the UI thread, like real touch events.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Kalman replay: feeds the resting raw point to the filters again. While the
                // estimate is more than 3 px away it replays a move, which sends this message
                // again, so the stroke keeps catching up. Example: raw (100, 100) with estimate
                // (96, 97) is 5 px away, so it replays.
                case REPEAT_WHAT_KALMAN_FILTER:
                    if (mKalmanX == null || mKalmanY == null)
                        return;

                    PointF point = (PointF) msg.obj;
                    float curX = (float)mKalmanX.update(point.x);
                    float curY = (float)mKalmanY.update(point.y);
                    double distance = Math.sqrt(Math.pow(curX - point.x, 2) + Math.pow(curY - point.y, 2));

                    if (distance > 3)
                        onTouchMove(point.x, point.y);
                    break;
                // Lazy replay: nudges x by 0.1 px in alternating directions so each replay is a
                // new point. mIsPausedDragging is set only during the call so the point joins with
                // lineTo. The replay sends itself again through onTouchMove every 20 ms until
                // touch up, cancel or a second finger removes it.
                case REPEAT_WHAT_LAZY_DRAWING:
                    point = (PointF) msg.obj;
                    mIsPausedDragging = true;
                    onTouchMove(point.x + (mCorrectionFlag ? 0.1f : -0.1f), point.y);
                    mCorrectionFlag = !mCorrectionFlag;
                    mIsPausedDragging = false;
                    break;
                case HIDE_CANVAS_GUIDE:
                    // Fades the mini-map alpha from 255 to 0 over 150 ms, redrawing on each
                    // animation frame. The animator is kept so a new pinch can cancel it.
                    ValueAnimator animator = ValueAnimator.ofFloat(255, 0);
                    mGuideAnimator = animator;
                    animator.addUpdateListener((animation)-> {
                        float value = (float) animation.getAnimatedValue();
                        mCanvasGuideAlpha = (int) value;
                        ViewCompat.postInvalidateOnAnimation(PaintCanvasView.this);
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The mini-map flag is cleared only when the animation ends, and a
                            // final full redraw removes it from the screen.
                            mIsShowCanvasGuide = false;
                            invalidate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.setDuration(150);
                    animator.start();
                    break;
            }
        }
    };

    public interface OnChangeBrushListener {
        void onChangeBrush(AbstractBrush targetBrush);
    }

    /**
     * onChangeWorkItem fires when a different non-null item is set; onUpdatedWorkItem follows
     * layer, background and history changes.
     */
    public interface OnChangeWorkItemListener {
        void onChangeWorkItem(FileItem item);
        void onUpdatedWorkItem();
    }

    public interface OnActionInvalidateListener {
        void onInvalidate();
    }
}
