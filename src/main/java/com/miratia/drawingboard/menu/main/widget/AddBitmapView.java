/*
 * Shows an image file as an overlay above a PaintCanvasView so the user can drag, pinch-scale and
 * two-finger rotate it before adding it to the drawing. The constructor decodes the file into
 * mBitmap. onSizeChanged then builds mMatrix, which centres the bitmap and can also fit it to the
 * view. The touch detectors post-multiply mMatrix and call updateGuideLine to refresh the outline
 * and angle-label points, and onDraw paints from those points. Pressing add turns mMatrix into
 * canvas coordinates with the inverse of the canvas draw matrix and passes a
 * StackItemBitmapHolderMatrix to the listener; pressing close passes null. A popup menu mirrors
 * the bitmap horizontally or vertically.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.view.ViewCompat;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.RotationGestureDetector;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolderMatrix;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

import java.io.File;
import java.util.ArrayList;

public class AddBitmapView extends FrameLayout implements
        GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector.OnRotationGestureListener,
        View.OnClickListener {
    /**
     * Canvas that the image is being placed on; its scale, angle and draw matrix set the starting
     * transform and the conversion done on add.
     */
    private final PaintCanvasView mPaintCanvasView;
    private final OnActionAddBitmapListener mOnActionAddBitmapListener;

    private final GestureDetector mGestureDetector;
    private final RotationGestureDetector mRotationGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final Paint mPaint;
    private final TextPaint mTextPaint;
    /**
     * Outline gap in bitmap pixels at a canvas scale of 1. It is divided again by mScale in
     * updateGuideLine so that the gap drawn on screen stays about 4 dp at any zoom.
     */
    private final float mGuideLinePadding;
    private final float mTextSize;
    private final ListPopupWindow mFlipMenuPopup;
    private final View mBtnFlip;
    private final View mViewMenu;
    private Bitmap mBitmap;
    /**
     * Set in onDown so that the first onScroll of a drag drops its distance instead of moving the
     * image.
     */
    private boolean mIsFirstScroll;
    /**
     * Rotation degrees not yet applied; onRotation applies whole degrees only and keeps the
     * fraction here.
     */
    private float mSumAngle;
    /**
     * Maps bitmap pixels to view pixels. It stays null until onSizeChanged runs with a decoded
     * bitmap, and every gesture handler returns early while it is null.
     */
    private Matrix mMatrix;
    /**
     * Angle that goes into the committed item. It starts as the negated canvas angle and each
     * applied rotation step is subtracted from it.
     */
    private float mAngle;
    private float[] mGuideLinePoints;
    private float[] mAngleTextPoints;
    private int mAngleTextAlpha;
    private ValueAnimator mAngleTextAlphaAnimator;
    /**
     * Image scale relative to the canvas. It starts at 1/changedScale, is multiplied by the fit
     * scale and by every pinch factor, and is passed on when the image is added.
     */
    private float mScale = 1.0f;
    /**
     * Whether the top menu is shown. It stops the slide animation from being restarted on every
     * move event.
     */
    private boolean mIsOpenedTopMenu = true;
    private final boolean mScaleToFit;

    public AddBitmapView(final PaintCanvasView paintCanvasView, String filePath, boolean isTempFile,
                         boolean scaleToFit, OnActionAddBitmapListener lis) {
        super(paintCanvasView.getContext());

        mPaintCanvasView = paintCanvasView;
        mScaleToFit = scaleToFit;

        // The decode is wrapped so that an out-of-memory error leaves mBitmap null instead of
        // crashing. In that case the listener passed in is told at once with a null item, and the
        // view is still built.
        try {
            final Bitmap bmp = BitmapFactory.decodeFile(filePath);
            // A temporary source file is deleted right after decoding, whether or not the decode
            // succeeded.
            if (isTempFile) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // decodeFile returns null for an unreadable file. mBitmap is then null, onSizeChanged
            // builds no matrix, and the add button does nothing.
            mBitmap = bmp;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EtcUtils.notifyOutOfMemory(getContext(), R.string.out_of_memory_cant_draw);
            if (lis != null) {
                lis.onActionAddedBitmap(this, null);
            }
        }

        mOnActionAddBitmapListener = lis;

        Context context = paintCanvasView.getContext();

        LayoutInflater.from(context)
                .inflate(R.layout.view_add_bitmap, this);

        // FrameLayout skips onDraw by default. Without this line the overlay, bitmap and guide
        // lines would never be painted.
        setWillNotDraw(false);

        // The bitmap and the guide lines share this paint. Filtering smooths the bitmap when it is
        // drawn scaled or rotated.
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStyle(Paint.Style.STROKE); // line only
        mPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.dp_2));
        mPaint.setColor(0xfff25c10);

        mTextSize = (float) getResources().getDimensionPixelSize(R.dimen.dp_17);
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);

        mGestureDetector = new GestureDetector(context, this);
        // With long press off, a finger that rests before dragging still produces onScroll events,
        // so it can still move the image.
        mGestureDetector.setIsLongpressEnabled(false);

        mRotationGestureDetector = new RotationGestureDetector(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);

        findViewById(R.id.view_add_bitmap_btn_close).setOnClickListener(this);
        mBtnFlip = findViewById(R.id.view_add_bitmap_btn_flip);
        mBtnFlip.setOnClickListener(this);
        findViewById(R.id.view_add_bitmap_btn_add).setOnClickListener(this);

        // This must come after mBtnFlip is assigned, because the popup uses the button as its
        // anchor.
        mFlipMenuPopup = makeMenuListPopup();

        mViewMenu = findViewById(R.id.view_add_bitmap_top_menu);

        float padding = context.getResources().getDimension(R.dimen.dp_4);
        // Converts the 4 dp gap into canvas units. For example, at canvas scale 2 the stored value
        // is 2 dp.
        mGuideLinePadding = padding / mPaintCanvasView.getChangedScale();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The view owns the decoded or flipped bitmap and releases it when it is detached from the
        // window.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_add_bitmap_btn_close:
                if (mOnActionAddBitmapListener != null) {
                    mOnActionAddBitmapListener.onActionAddedBitmap(this, null);
                }
                break;

            case R.id.view_add_bitmap_btn_flip:
                if (!mFlipMenuPopup.isShowing()) {
                    mFlipMenuPopup.show();
                }
                break;

            case R.id.view_add_bitmap_btn_add:
                // Needs mMatrix, so it only acts after onSizeChanged has set up a decoded bitmap.
                if (mOnActionAddBitmapListener != null && mMatrix != null) {
                    Matrix matrix = new Matrix();
                    mPaintCanvasView.getDrawMatrix().invert(matrix);

                    // Post-concatenating the inverse of the canvas draw matrix turns mMatrix from
                    // bitmap-to-view into bitmap-to-canvas. This changes mMatrix in place.
                    mMatrix.postConcat(matrix);

                    float[] values = new float[9];
                    mMatrix.getValues(values);

                    float dx = values[Matrix.MTRANS_X];
                    float dy = values[Matrix.MTRANS_Y];

                    JniBitmapHolder bitmapHolder = new JniBitmapHolder(mBitmap);
                    // Bounding box of the transformed bitmap in canvas coordinates. For example, a
                    // 100x50 bitmap rotated 90 degrees gives a 50x100 box, and the edges are
                    // rounded to whole pixels.
                    RectF rectF = new RectF(0f, 0f, mBitmap.getWidth(), mBitmap.getHeight());
                    mMatrix.mapRect(rectF);

                    mOnActionAddBitmapListener.onActionAddedBitmap(this,
                            new StackItemBitmapHolderMatrix(
                                    getContext(), bitmapHolder,
                                    new Rect(
                                            Math.round(rectF.left),
                                            Math.round(rectF.top),
                                            Math.round(rectF.right),
                                            Math.round(rectF.bottom)),
                                    0f, 0,
                                    false, mScale

                                    , mAngle, dx, dy
                                    , Palette.BRUSH_TYPE.TYPE_BITMAP)
                    );
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The drag detector only sees events that the
        // rotation detector does not consume, so the image does not pan during a rotation.
        mScaleGestureDetector.onTouchEvent(event);
        if (!mRotationGestureDetector.onTouchEvent(event)) {
            mGestureDetector.onTouchEvent(event);
        }

        switch (event.getAction()) {
            // Every other action, including pointer down and up, returns true so that this view
            // keeps receiving the rest of the gesture.
            default:
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (mMatrix == null) {
                    return false;
                }
                RectF rectF = new RectF(0f, 0f, mBitmap.getWidth(), mBitmap.getHeight());
                mMatrix.mapRect(rectF);

                // Slide offset that leaves one pixel of the menu showing. For example, with a 120
                // px menu the menu hides once the image's top edge reaches y 119 or less, and it
                // then moves up by 119 px.
                int topDistance = mViewMenu.getHeight() - 1;

                if (mIsOpenedTopMenu) {
                    if (rectF.top <= topDistance) {
                        ViewPropertyAnimator animator = mViewMenu.animate();
                        animator.setDuration(150).translationY(-topDistance)
                                .start();

                        mIsOpenedTopMenu = false;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            // When the finger lifts or the gesture is cancelled, the top menu slides back if a
            // drag had hidden it.
            case MotionEvent.ACTION_UP: {
                if (!mIsOpenedTopMenu) {
                    ViewPropertyAnimator animator = mViewMenu.animate();
                    animator.setDuration(150).translationY(0)
                            .start();

                    mIsOpenedTopMenu = true;
                }
                return true;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float canvasWidth = (float) getWidth();
        float canvasHeight = (float) getHeight();

        if (mBitmap != null) {
            if (mMatrix == null) {
                mMatrix = new Matrix();
            }

            // Every size change starts again from a fresh transform, so any earlier drag, pinch or
            // rotation is dropped.
            mMatrix.reset();

            mScale = 1f / mPaintCanvasView.getChangedScale();
            mAngle = -mPaintCanvasView.getAngle();

            float bitmapWidth = (float) mBitmap.getWidth();
            float bitmapHeight = (float) mBitmap.getHeight();

            float scale = 1.0f;
            if (mScaleToFit) {
                // Fits the whole bitmap inside the view. For example, a 2000x1000 bitmap in a
                // 1000x800 view gets scale min(0.5, 0.8) = 0.5, and the translation below is then
                // (0, 150).
                scale = Math.min(canvasWidth / bitmapWidth, canvasHeight / bitmapHeight);
                mMatrix.postScale(scale, scale);

                mScale *= scale;
            }

            // Centres the bitmap after scaling. Without fitting, a larger bitmap gets a negative
            // offset and overflows evenly on each side; for example, 2000x1000 in 1000x800 gives
            // (-500, -100).
            mMatrix.postTranslate((canvasWidth - (bitmapWidth * scale)) * 0.5f
                    , (canvasHeight - (bitmapHeight * scale)) * 0.5f);

            updateGuideLine();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap == null || mMatrix == null) {
            return;
        }

        // 반투명한 흰색으로 칠하기
        canvas.drawColor(0xb2ffffff);

        // bitmap 이미지 그리기
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);

        // 가이드 선 그리기
        if (mGuideLinePoints != null) {
            // The four corners are stored in clockwise order, so these four segments close a
            // rotated rectangle around the image.
            canvas.drawLine(mGuideLinePoints[0], mGuideLinePoints[1],
                    mGuideLinePoints[2], mGuideLinePoints[3], mPaint);
            canvas.drawLine(mGuideLinePoints[2], mGuideLinePoints[3],
                    mGuideLinePoints[4], mGuideLinePoints[5], mPaint);
            canvas.drawLine(mGuideLinePoints[4], mGuideLinePoints[5],
                    mGuideLinePoints[6], mGuideLinePoints[7], mPaint);
            canvas.drawLine(mGuideLinePoints[6], mGuideLinePoints[7],
                    mGuideLinePoints[0], mGuideLinePoints[1], mPaint);
        }

        // 회전 각 그리기
        if (mAngleTextPoints != null && mAngleTextAlpha > 0) {
            // Folds the angle into 0 to 90 degrees so the label shows the tilt from the nearest
            // axis. For example, -250 gives -70, then 70, and 135 gives 45.
            int angle = (int) Math.abs(mAngle % 180);
            if (angle > 90) {
                angle = 180 - angle;
            }


            // The label is drawn twice, first as a white outline and then as a gray fill, so it
            // stays readable over any image.
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setStrokeJoin(Paint.Join.ROUND);
            mTextPaint.setStrokeWidth(mTextSize * 0.08f);
            mTextPaint.setColor(Color.WHITE);
            // setColor also resets alpha, so the fade alpha has to be set again after each colour
            // change.
            mTextPaint.setAlpha(mAngleTextAlpha);
            canvas.drawText(angle + "˚", mAngleTextPoints[0], mAngleTextPoints[1],
                    mTextPaint);

            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setColor(0xff696969);
            mTextPaint.setAlpha(mAngleTextAlpha);
            canvas.drawText(angle + "˚", mAngleTextPoints[0], mAngleTextPoints[1],
                    mTextPaint);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A pointer count above one means a multi-touch gesture, which the scale and rotation
        // handlers deal with instead.
        if (e.getPointerCount() > 1) {
            return false;
        }

        mIsFirstScroll = true;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e2.getPointerCount() > 1 || mMatrix == null) {
            return false;
        }

        // Drops the first scroll delta so the image does not jump by the touch-slop distance that
        // built up before scrolling was recognised.
        if (mIsFirstScroll) {
            mIsFirstScroll = false;
            distanceX = 0f;
            distanceY = 0f;
        }

        // GestureDetector reports distance as previous minus current position, so it is negated to
        // make the image follow the finger.
        mMatrix.postTranslate(-distanceX, -distanceY);
        updateGuideLine();
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mMatrix == null) {
            return false;
        }

        float scaleFactor = detector.getScaleFactor();
        mScale *= scaleFactor;

        RectF rectF = new RectF(0f, 0f, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rectF);
        // Scales around the centre of the current bounding box, so the image grows or shrinks in
        // place rather than around the view origin.
        mMatrix.postScale(scaleFactor, scaleFactor, rectF.centerX(), rectF.centerY());
        updateGuideLine();
        invalidate();

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onStartRotation(RotationGestureDetector rotationDetector) {
        // A new rotation stops any fade still running and shows the angle label at full opacity.
        if (mAngleTextAlphaAnimator != null) {
            mAngleTextAlphaAnimator.cancel();
        }

        mAngleTextAlpha = 0xff;
        invalidate();
        return true;
    }

    @Override
    public boolean onRotation(float deltaAngle, RotationGestureDetector rotationDetector) {
        if (mMatrix == null) {
            return false;
        }

        mSumAngle += deltaAngle;
        // Rotation is applied only in whole degrees and the fraction is carried over. A sum of
        // 2.7 applies 2 and keeps 0.7; -2.7 applies -2.
        if (Math.abs(mSumAngle) >= 1.0f) {
            float angle = mSumAngle;
            // Subtracting the remainder truncates toward zero, so both the applied part and the
            // part kept share the sign of the sum.
            angle -= mSumAngle % 1.0f;

            mSumAngle -= angle;

            // mAngle and the matrix rotation are both taken with a negated sign, so the committed
            // angle matches what is drawn.
            mAngle -= angle;

            RectF rectF = new RectF(0f, 0f, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(rectF);
            // Rotates about the centre of the bounding box, which keeps the image in place while
            // it turns.
            mMatrix.postRotate(-angle, rectF.centerX(), rectF.centerY());

            updateGuideLine();
            invalidate();
        }
        return true;
    }

    @Override
    public boolean onEndRotation(RotationGestureDetector rotationDetector) {
        if (mAngleTextAlphaAnimator != null) {
            mAngleTextAlphaAnimator.cancel();
        }

        // Fades the angle label from 255 to 0 over 600 ms. Each frame stores the new alpha and
        // asks for a redraw.
        mAngleTextAlphaAnimator = ValueAnimator.ofInt(0xff, 0x00);
        mAngleTextAlphaAnimator.addUpdateListener(animation -> {
            mAngleTextAlpha = (int) animation.getAnimatedValue();
            ViewCompat.postInvalidateOnAnimation(this);
        });
        mAngleTextAlphaAnimator.setDuration(600);
        mAngleTextAlphaAnimator.start();
        return false;
    }

    /**
     * Requires non-null mBitmap and mMatrix. Callers only reach this after onSizeChanged has
     * created the matrix.
     */
    private void updateGuideLine() {
        float padding = mGuideLinePadding / mScale;

        float right = (float) mBitmap.getWidth();
        float bottom = (float) mBitmap.getHeight();

        // Corners in bitmap space, pushed outward by the gap, in the order top-left, top-right,
        // bottom-right, bottom-left. Mapping them through mMatrix makes the outline rotate and
        // scale with the image.
        mGuideLinePoints = new float[]{
                0f - padding, 0f - padding
                , right + padding, 0f - padding
                , right + padding, bottom + padding
                , 0f - padding, bottom + padding};
        mMatrix.mapPoints(mGuideLinePoints);

        float centerX = (right / 2f);
        float centerY = (bottom / 2f);

        // The angle label is anchored at the bitmap's centre, mapped into view coordinates.
        mAngleTextPoints = new float[]{centerX, centerY};
        mMatrix.mapPoints(mAngleTextPoints);
    }

    private void flip(boolean isWidth) {
        // Replaces mBitmap with a mirrored copy with no rotation; isWidth selects a horizontal
        // mirror, otherwise vertical. mMatrix is left unchanged.
        mBitmap = ImageUtil.rotateAndFlipBitmapInt(mBitmap, 0, isWidth, !isWidth);
        invalidate();
    }

    private ListPopupWindow makeMenuListPopup() {
        final ListPopupWindow popupWindow = new ListPopupWindow(getContext());
        popupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.x400));
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setAnchorView(mBtnFlip);
        // A modal popup takes input focus until it is dismissed.
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.CENTER_HORIZONTAL);
        popupWindow.setAdapter(new MenuListAdapter(getContext()));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the adapter's order: 0 mirrors horizontally and 1 mirrors
                // vertically.
                switch (position) {
                    case 0:
                        if (mBitmap != null) {
                            flip(true);
                        }
                        break;

                    case 1:
                        if (mBitmap != null) {
                            flip(false);
                        }
                        break;
                }

                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

    /**
     * Gets null when the user closes the view or the decode runs out of memory, and gets a placed
     * bitmap item when the user presses add.
     */
    public interface OnActionAddBitmapListener {
        void onActionAddedBitmap(AddBitmapView view, StackItemBitmapHolderMatrix bitmapHolder);
    }

    /**
     * Supplies the two flip labels in the order that the item-click switch expects.
     */
    private class MenuListAdapter extends BaseAdapter {
        private ArrayList<String> mMenuList = new ArrayList<>();

        public MenuListAdapter(Context context) {
            Resources res = context.getResources();

            // 가로 뒤집기
            mMenuList.add(res.getString(R.string.flip_h));

            // 세로 뒤집기
            mMenuList.add(res.getString(R.string.flip_v));
        }

        @Override
        public int getCount() {
            if (mMenuList == null) {
                return 0;
            }
            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so padding, colour and text size are set only when a TextView is
            // first created; each call only updates the label text.
            if (convertView == null) {
                TextView tv = new TextView(parent.getContext());
                convertView = tv;
                final Resources res = getResources();

                final int padding = res.getDimensionPixelOffset(R.dimen.x20);
                convertView.setPadding(padding, padding, padding, padding);
                tv.setSingleLine(true);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , res.getDimensionPixelSize(R.dimen.y45));
            }

            TextView text = (TextView) convertView;

            text.setText(mMenuList.get(position));

            return convertView;
        }
    }
}
