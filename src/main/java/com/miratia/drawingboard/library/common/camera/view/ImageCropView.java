/*
 * Shows a bitmap through a display matrix and lets the user drag a crop box over it. setBitmap
 * stores the bitmap and a base crop size, and setBitmapSize fits the bitmap into the view and
 * centres the box; it runs from setBitmap once the view has a size, or else from onSizeChanged. On
 * touch, decideSelectedEdge picks an edge, corner or the centre; moves then resize or shift the
 * box, and release may start an animation that zooms and pans toward a comfortable box size.
 * rotate and flip change mMatrix, mCropRect and mScale together, and getCropRect maps the
 * on-screen box back to bitmap pixels.
 */
package com.miratia.drawingboard.library.common.camera.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.miratia.drawingboard.R;

public class ImageCropView extends View {
	private boolean mIsFlipVertically;
	private boolean mIsFlipHorizontally;
	/**
	 * Which part of the crop box the current gesture grabbed; EDGE_NONE means no drag is in
	 * progress, and onDraw shows the thirds grid only when it is not EDGE_NONE.
	 */
	private enum SELECTED_EDGE {
		EDGE_LEFT, EDGE_TOP, EDGE_RIGHT, EDGE_BOTTOM,
		EDGE_LEFT_TOP, EDGE_RIGHT_TOP, EDGE_LEFT_BOTTOM, EDGE_RIGHT_BOTTOM,
		EDGE_CENTER,
		EDGE_NONE
	}

	private final Paint mPaint;
	/**
	 * Width of the crop frame stroke; half of it serves as padding that keeps the frame inside the
	 * bitmap and the screen.
	 */
	private final float mStrokeWidth;
	private final PorterDuffXfermode mClearXfermode;

	/**
	 * Bitmap-to-view transform; it stays null until setBitmapSize runs, and onDraw and flip return
	 * early while it is null.
	 */
	private Matrix mMatrix;
	/**
	 * Collects the 90-degree rotations and the flips, without the fit scaling and panning of
	 * mMatrix; getMatrixForBitmap returns it.
	 */
	private final Matrix mMatrixForImage = new Matrix();

	/**
	 * Zoom relative to the initial fit scale; every resize, rotation and animation frame
	 * multiplies into it, and the release logic limits it by MAX_SCALE and a minimum.
	 */
	private float mScale = 1.f;

	/**
	 * Ratio of the fit scale of the bitmap turned 90 degrees to its unrotated fit scale; it is the
	 * lower zoom limit while mDegree is 90 or 270.
	 */
	private float mRateScaleCompareInitScaleValue;

	private float mPrevX;
	private float mPrevY;

	/**
	 * Smallest crop side in view pixels, set to one eighth of the view width; a third of it is the
	 * touch tolerance in decideSelectedEdge.
	 */
	private float mMinCropWidth;

	//선택된 크롭창경계를 결정하는 변수
	private SELECTED_EDGE mSelectedEdge = SELECTED_EDGE.EDGE_NONE;

	private Bitmap mBitmap;
	private RectF mCropRect;
	/**
	 * Requested crop size in bitmap pixels; setBitmapSize shrinks these fields in place when they
	 * exceed 80 percent of the bitmap.
	 */
	private int mCropBaseWidth;
	private int mCropBaseHeight;

	private ValueAnimator mValueAnimator;
	/**
	 * Crop box after the last animation frame; a release whose box area, truncated to int, equals
	 * this box's area does not animate again.
	 */
	private RectF mPrevCropRect;
	/**
	 * Rotation in degrees, advanced by 90 modulo 360 in rotate.
	 */
	private int mDegree;

	private static final int MIN_SCALE = 1;
	private static final int MAX_SCALE = 3;

	public ImageCropView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// One paint serves every drawing step, so onDraw sets its style, colour, width and
		// xfermode before each use.
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mStrokeWidth = getResources().getDimension(R.dimen.dp_3);

		mClearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stops a running zoom animation so its listener no longer changes mMatrix or mCropRect
		// after the view leaves the window.
		if(mValueAnimator != null)
			mValueAnimator.cancel();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if(mBitmap == null)
			return;

		// The first layout with a bitmap does a full fit; later size changes keep the current zoom
		// and pan and scale them about the old centre.
		if(mMatrix == null) {
			setBitmapSize(w, h);
		}
		else {
			int count = w * h;
			int oldCount = oldw * oldh;
			float scale;
			// A smaller area means the view shrank, and the smaller axis ratio is taken so content
			// shrinks enough on both axes; for example 1000x800 to 500x600 gives min(0.5, 0.75) =
			// 0.5. When the view grows, the larger ratio is used.
			boolean zoomIn = count < oldCount;

			if(zoomIn) {
				scale = Math.min(w / (float)oldw, h / (float)oldh);
			}
			else {
				scale = Math.max(w / (float)oldw, h / (float)oldh);
			}

			//이전 화면가운데 계산
			float xBegin = oldw / 2.f;
			float yBegin = oldh / 2.f;
			float dx = 0.f;
			float dy = 0.f;

			// This shift moves the old centre onto the new centre.
			dx = (w - oldw) / 2.f;
			dy = (h - oldh) / 2.f;

			// Trial-maps the bitmap with the new transform; if it is wider than the view, gaps at
			// its left or right edge are closed, otherwise it is centred. The vertical axis
			// follows the same rule below.
			RectF bitmapRect = new RectF(0.f, 0.f, mBitmap.getWidth(), mBitmap.getHeight());
			Matrix m = new Matrix(mMatrix);
			m.postScale(scale, scale, xBegin, yBegin);
			m.postTranslate(dx, dy);
			m.mapRect(bitmapRect);

			if(bitmapRect.width() > w) {
				if(bitmapRect.left > 0.f) {
					dx -= bitmapRect.left;
				}
				if(bitmapRect.right < w){
					dx += w - bitmapRect.right;
				}
			}
			else {
				dx += w / 2.f - bitmapRect.centerX();
			}

			if(bitmapRect.height() > h) {
				if(bitmapRect.top > 0.f) {
					dy -= bitmapRect.top;
				}

				if(bitmapRect.bottom < h) {
					dy += h - bitmapRect.bottom;
				}
			}
			else {
				dy += h / 2.f - bitmapRect.centerY();
			}

			// When the view grew, the shifted box may reach past the view, so dx and dy are nudged
			// until the frame, including half the stroke, lies inside.
			if(!zoomIn) {//zoom out
				//조건에 맞도록 위치 corection
				float padding = mStrokeWidth / 2.f;
				RectF cropRectTemp = new RectF(mCropRect);

				m.reset();
				m.postScale(scale, scale, xBegin, yBegin);
				m.postTranslate(dx, dy);
				m.mapRect(cropRectTemp);

				if(cropRectTemp.left - padding < 0.f) {
					dx -= cropRectTemp.left - padding;
				}
				if(cropRectTemp.right + padding > w) {
					dx -= cropRectTemp.right - w + padding;
				}

				if(cropRectTemp.top - padding < 0.f) {
					dy -= cropRectTemp.top - padding;
				}
				if(cropRectTemp.bottom + padding > h) {
					dy -= cropRectTemp.bottom - h + padding;
				}
			}

			//scale updating
			mScale *= scale;
			// Scale and shift go to mMatrix and mCropRect together so the box stays over the same
			// part of the bitmap.
			mMatrix.postScale(scale, scale, xBegin, yBegin);
			mMatrix.postTranslate(dx, dy);

			m = new Matrix();
			m.postScale(scale, scale, xBegin, yBegin);
			m.postTranslate(dx, dy);
			m.mapRect(mCropRect);

			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn until a bitmap is set and setBitmapSize has built mMatrix and
		// mCropRect.
		if(mBitmap == null || mBitmap.isRecycled() || mMatrix == null || mCropRect == null)
			return;
		//원본그림그리기
		mPaint.setAlpha(255);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);

		//CLEAR모드가 별도 레이어에서만 적용되도록 한다
		int count =  canvas.saveLayer(null, mPaint, Canvas.ALL_SAVE_FLAG);

		//crop창 바깥쪽 어둡게
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The translucent black fill goes into the offscreen layer only, so it dims the whole view
		// without touching the bitmap beneath.
		mPaint.setColor(0x66000000);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

		//cropRect보여주기
		mPaint.setXfermode(mClearXfermode);
		mPaint.setColor(Color.WHITE);
		// Drawing the box with CLEAR erases the dimming inside it, so after the layer is restored
		// the box shows the bitmap at full brightness.
		canvas.drawRect(mCropRect, mPaint);

		canvas.restoreToCount(count);
		// The paint returns to stroke mode with no xfermode before the frame is drawn, or the
		// frame itself would clear pixels.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xB2FFFFFF);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setXfermode(null);
		canvas.drawRect(mCropRect, mPaint);

		// Draws a thirds grid while a drag is active: dx and dy are a third of the box, giving two
		// vertical and two horizontal lines; a box 300 wide starting at x=100 gets lines at x=200
		// and x=300.
		if(mSelectedEdge != SELECTED_EDGE.EDGE_NONE) {
			mPaint.setStrokeWidth(mStrokeWidth / 2);
			
			float dx = mCropRect.width() / 3.f;
			float dy = mCropRect.height() / 3.f;
			float x0 = mCropRect.left + dx;
			float y0 = mCropRect.top + dy;
			for(int i = 0; i < 2; i++) {
				canvas.drawLine(x0, mCropRect.top, x0, mCropRect.top + mCropRect.height(), mPaint);
				canvas.drawLine(mCropRect.left, y0, mCropRect.left + mCropRect.width(), y0, mPaint);

				x0 += dx;
				y0 += dy;
			}
		}
	}

	/**
	 * Handles a drag from down to up: the edge is chosen on down, each move applies the finger
	 * delta since the previous event, and up or cancel may start the zoom animation.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mCropRect == null)
			return false;

		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			decideSelectedEdge(event);
			mPrevX = x;
			mPrevY = y;

			// Returning false when no zone was hit means the view receives none of the gesture's
			// later events.
			return mSelectedEdge != SELECTED_EDGE.EDGE_NONE;

		case MotionEvent.ACTION_MOVE:
		{
			// The delta is previous minus current, so a positive value means the finger moved left
			// or up, and each edge is updated with -= dx or -= dy.
			float dx = mPrevX - x;
			float dy = mPrevY - y;

			mPrevX = x;
			mPrevY = y;

			if(mCropRect != null) {
				//화면크기계산
				float width = getWidth();
				float height = getHeight();

				//조건에 맞게 crop와 bitmap 이동하기
				float padding = mStrokeWidth / 2.f;
				// Current bitmap bounds in view coordinates, used to keep the box over the image.
				RectF visibleBitmapRect = new RectF(0.f, 0.f, mBitmap.getWidth(), mBitmap.getHeight());

				mMatrix.mapRect(visibleBitmapRect);

				switch (mSelectedEdge) {
				case EDGE_LEFT_TOP: {
					mCropRect.left -= dx;
					mCropRect.top -= dy;

					// Each resize clamp holds the opposite edge fixed and keeps the side at least
					// mMinCropWidth.
					if(mCropRect.left + mMinCropWidth > mCropRect.right) {
						mCropRect.left = mCropRect.right - mMinCropWidth;
					}
					if(mCropRect.top + mMinCropWidth > mCropRect.bottom) {
						mCropRect.top = mCropRect.bottom - mMinCropWidth;
					}
				}
				break;
				case EDGE_RIGHT_TOP: {
					mCropRect.right -= dx;
					mCropRect.top -= dy;

					if(mCropRect.right - mMinCropWidth < mCropRect.left) {
						mCropRect.right = mCropRect.left + mMinCropWidth;
					}
					if(mCropRect.top + mMinCropWidth > mCropRect.bottom) {
						mCropRect.top = mCropRect.bottom - mMinCropWidth;
					}
				}
				break;
				case EDGE_LEFT_BOTTOM: {
					mCropRect.left -= dx;
					mCropRect.bottom -= dy;

					if(mCropRect.left + mMinCropWidth > mCropRect.right) {
						mCropRect.left = mCropRect.right - mMinCropWidth;
					}
					if(mCropRect.bottom - mMinCropWidth < mCropRect.top) {
						mCropRect.bottom = mCropRect.top + mMinCropWidth;
					}
				}
				break;
				case EDGE_RIGHT_BOTTOM: {
					mCropRect.right -= dx;
					mCropRect.bottom -= dy;

					if(mCropRect.right - mMinCropWidth < mCropRect.left) {
						mCropRect.right = mCropRect.left + mMinCropWidth;
					}
					if(mCropRect.bottom - mMinCropWidth < mCropRect.top) {
						mCropRect.bottom = mCropRect.top + mMinCropWidth;
					}
				}
				break;
				case EDGE_LEFT:
					mCropRect.left -= dx;

					if(mCropRect.left + mMinCropWidth > mCropRect.right) {
						mCropRect.left = mCropRect.right - mMinCropWidth;
					}
					break;
				case EDGE_RIGHT:
					mCropRect.right -= dx;

					if(mCropRect.right - mMinCropWidth < mCropRect.left) {
						mCropRect.right = mCropRect.left + mMinCropWidth;
					}
					break;
				case EDGE_TOP:
					mCropRect.top -= dy;

					if(mCropRect.top + mMinCropWidth > mCropRect.bottom) {
						mCropRect.top = mCropRect.bottom - mMinCropWidth;
					}
					break;
				case EDGE_BOTTOM:
					mCropRect.bottom -= dy;

					if(mCropRect.bottom - mMinCropWidth < mCropRect.top) {
						mCropRect.bottom = mCropRect.top + mMinCropWidth;
					}
					break;
				// A centre drag moves the box only as far as the visible bitmap or the padded
				// screen edge allows; once the box already touches the screen edge in that
				// direction, the bitmap is translated instead, limited so its edge does not pass
				// the screen edge, and the box delta becomes zero.
				case EDGE_CENTER: {
					//approved최대이동거리
					if(dx < 0) {//end
						// For example, with the box right edge at 900, view width 1000, padding 2
						// and bitmap right edge at 950, dx becomes max(900 - 950 + 2, dx) =
						// max(-48, dx), so the box moves right by at most 48 pixels.
						if(mCropRect.right < width - padding) {
							if(visibleBitmapRect.right < width) {
								dx = Math.max(mCropRect.right - visibleBitmapRect.right + padding, dx);
							}
							else {
								dx = Math.max(mCropRect.right - width + padding, dx);
							}
						}
						else {//비트맵 이동
							dx = Math.max(width - visibleBitmapRect.right, dx * mScale);
							mMatrix.postTranslate(dx, 0.f);
							dx = 0.f;
						}
					}
					else if(dx > 0) {//start
						if(mCropRect.left > padding) {
							if(visibleBitmapRect.left > 0.f) {
								dx = Math.min(mCropRect.left - visibleBitmapRect.left - padding, dx);
							}
							else {
								dx = Math.min(mCropRect.left - padding, dx);
							}
						}
						else {//비트맵 이동
							dx = Math.min(-visibleBitmapRect.left, dx * mScale);
							mMatrix.postTranslate(dx, 0.f);
							dx = 0.f;
						}
					}

					//approved 최대이동거리
					if(dy < 0) {//end
						if (mCropRect.bottom < height - padding) {
							if(visibleBitmapRect.bottom < height) {
								dy = Math.max(mCropRect.bottom - visibleBitmapRect.bottom + padding, dy);
							}
							else {
								dy = Math.max(mCropRect.bottom - height + padding, dy);
							}
						} else {//비트맵이동
							dy = Math.max(height - visibleBitmapRect.bottom, dy * mScale);
							mMatrix.postTranslate(0.f, dy);
							dy = 0.f;
						}
					}
					else if(dy > 0) {//start
						if(mCropRect.top > padding) {
							if(visibleBitmapRect.top > 0.f) {
								dy = Math.min(mCropRect.top - visibleBitmapRect.top - padding, dy);
							}
							else {
								dy = Math.min(mCropRect.top - padding, dy);
							}
						}
						else {//비트맵이동
							dy = Math.min(-visibleBitmapRect.top, dy * mScale);
							mMatrix.postTranslate(0.f, dy);
							dy = 0.f;
						}
					}

					// Negating undoes the previous-minus-current sign of the clamped delta.
					mCropRect.offset(-dx, -dy);
				}
				break;
				default:
					// With no zone selected, a move is not consumed.
					return false;
				}

				// After a resize, each edge is pulled back inside the bitmap bounds inset by the
				// padding; centre drags skip this because they were already limited above.
				if(mSelectedEdge != SELECTED_EDGE.EDGE_CENTER) {
					if(mCropRect.left < visibleBitmapRect.left + padding) {
						mCropRect.left = visibleBitmapRect.left + padding;
					}
					if(mCropRect.top < visibleBitmapRect.top + padding) {
						mCropRect.top = visibleBitmapRect.top + padding;
					}
					if(mCropRect.right > visibleBitmapRect.right - padding) {
						mCropRect.right = visibleBitmapRect.right - padding;
					}
					if(mCropRect.bottom > visibleBitmapRect.bottom - padding) {
						mCropRect.bottom = visibleBitmapRect.bottom - padding;
					}
				}

				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the selection hides the grid on the next draw.
			mSelectedEdge = SELECTED_EDGE.EDGE_NONE;

			// Comparing areas with the last animated box stops a release right after an animation
			// from starting another one.
			if(mPrevCropRect != null && (int)(mPrevCropRect.width() * mPrevCropRect.height()) == (int)(mCropRect.width() * mCropRect.height())) {
				invalidate();
				return false;
			}

			//화면크기계산
			float width = getWidth();
			float height = getHeight();

			RectF visibleBitmapRect = new RectF(0.f, 0.f, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(visibleBitmapRect);

			// Clips the bitmap bounds to the screen, so the area ratio below uses only the part
			// the user can see.
			if(visibleBitmapRect.left < 0.f) {
				visibleBitmapRect.left = 0.f;
			}
			if(visibleBitmapRect.top < 0.f) {
				visibleBitmapRect.top = 0.f;
			}
			if(visibleBitmapRect.right > width) {
				visibleBitmapRect.right = width;
			}
			if(visibleBitmapRect.bottom > height) {
				visibleBitmapRect.bottom = height;
			}

			float visibleWidth = visibleBitmapRect.width();
			float visibleHeight = visibleBitmapRect.height();

			//크롭창면적
			float cropRectArea = mCropRect.width() * mCropRect.height();
			//보이는 비트맵면적
			float visibleRectArea = visibleWidth * visibleHeight;
			//크롭창중심을 화면중심으로 옮기는 거리
			float dx = width / 2.f - mCropRect.centerX();
			float dy = height / 2.f - mCropRect.centerY();

			//보이는 비트맵면적에 대한 크롭창면적의 비율
			float rate = cropRectArea / visibleRectArea;
			// The area ratio picks the action: below 0.25 the view zooms in so the box spans 3/5
			// of the visible width or height, above 0.35 it zooms out so the box spans half, and
			// in between nothing happens. For example, with 1000x800 visible and a 200x200 box the
			// rate is 0.05, and scale = min(600/200, 480/200) = 2.4; at mScale 1.5 the cap cuts it
			// to 3/1.5 = 2.
			float scale = 1.f;
			if(rate < 0.25f) {//작다면 에니메이션 커진다
				float wPercent = 3.f / 5;
				scale = Math.min(Math.min(visibleWidth, width) * wPercent / mCropRect.width(), 
						Math.min(visibleHeight, height) * wPercent / mCropRect.height());
				// If reaching the 3/5 share would need shrinking, no zoom-in is done.
				if(scale < 1.f){//작아지는 경우
					invalidate();
					return false;
				}
				else{
					if(mScale * scale > MAX_SCALE) {//확대하는데 최대값을 초과하면 
						scale = MAX_SCALE / mScale;
					}
				}
			}
			else if(rate > 0.35f) {//크다면 에니메이션 작아진다
				// Dividing by 2 targets half of the visible span, and the larger axis ratio is
				// used so neither axis ends up too small.
				float wPercent = 2 / 1.f;
				scale = Math.max(Math.min(visibleWidth, width) / wPercent / mCropRect.width(), 
						Math .min(visibleHeight, height) / wPercent / mCropRect.height());
				if(scale > 1.f) {
					invalidate();
					return false;
				}
				else {
					//축소하는데 최소값보다 작아지지 않는다
					float minScaleValue = 1;
					// At 90 or 270 degrees the floor is the rotated fit ratio rather than 1, so
					// zooming out stops where the turned bitmap fits the view.
					if((mDegree % 180) == 90) {//회전상황의 경우
						minScaleValue = mRateScaleCompareInitScaleValue * 1;
					}
					
					if(mScale * scale < minScaleValue){
						scale = minScaleValue / mScale;
					}
				}
			}
			else {//정상상태
				invalidate();
				return false;
			}

			RectF visibleRectTemp = new RectF(0.f, 0.f, mBitmap.getWidth(), mBitmap.getHeight());

			//center는 에니메이션중에 최후의 이동경계량 구하기
			Matrix m = new Matrix(mMatrix);
			// Trial-maps the bitmap with the full scale about the box centre plus the shift that
			// centres the box, then corrects dx and dy so the bitmap covers the view or sits
			// centred, as in onSizeChanged.
			m.postScale(scale, scale, mCropRect.centerX(), mCropRect.centerY());
			m.postTranslate(dx, dy);
			m.mapRect(visibleRectTemp);

			if(visibleRectTemp.width() < width) {//화면보다 작으면 가운데로
				dx += width / 2.f - visibleRectTemp.centerX();
			}
			else {
				if(visibleRectTemp.left > 0.f) {
					dx -= visibleRectTemp.left;
				}
				if(visibleRectTemp.right < width) {
					dx += width - visibleRectTemp.right;
				}
			}

			if(visibleRectTemp.height() < height) {//화면보다 작으면 가운데로
				dy += height / 2.f - visibleRectTemp.centerY();
			}
			else {
				if(visibleRectTemp.top > 0.f) {
					dy -= visibleRectTemp.top;
				}
				if(visibleRectTemp.bottom < height) {
					dy += height - visibleRectTemp.bottom;
				}
			}

			// Cancelling first keeps two animations from applying increments to the same matrix.
			if(mValueAnimator != null)
				mValueAnimator.cancel();

			// Scale runs from 1 and the shifts from 0 to their targets over 150 ms; the listener
			// turns each frame into an increment.
			PropertyValuesHolder pvhScale = PropertyValuesHolder.ofFloat("scale", 1.f, scale);
			PropertyValuesHolder pvhdx = PropertyValuesHolder.ofFloat("dx", 0.f, dx);
			PropertyValuesHolder pvhdy = PropertyValuesHolder.ofFloat("dy", 0.f, dy);

			mValueAnimator = new ValueAnimator();
			mValueAnimator.setValues(pvhScale, pvhdx, pvhdy);
			mValueAnimator.setDuration(150);
			mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				// A value of -1 marks the first frame, whose increments are then the raw values;
				// that matches the start points of 1 and 0.
				float prevScale = -1;
				float prevDx = -1;
				float prevDy = -1;
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float scale = (Float)animation.getAnimatedValue("scale");
					float dx = (Float)animation.getAnimatedValue("dx");
					float dy = (Float)animation.getAnimatedValue("dy");

					// Increments are a ratio for scale and a difference for shifts, so their
					// product and sum reach the target; for example, scale values 1.2 then 1.5
					// apply 1.2 and then 1.25.
					float scaleDetal = prevScale != -1 ? scale / prevScale : scale;
					float dxDetal = prevDx != -1 ? dx - prevDx : dx;
					float dyDetal = prevDy != -1 ? dy - prevDy : dy;

					prevScale = scale;
					prevDx = dx;
					prevDy = dy;

					mScale *= scaleDetal;

					// The pivot is the box centre at each frame, and the box is mapped by the same
					// increment so it stays aligned with the bitmap.
					mMatrix.postScale(scaleDetal, scaleDetal, mCropRect.centerX(), mCropRect.centerY());
					mMatrix.postTranslate(dxDetal, dyDetal);

					Matrix matrix = new Matrix();
					matrix.postScale(scaleDetal, scaleDetal, mCropRect.centerX(), mCropRect.centerY());
					matrix.postTranslate(dxDetal, dyDetal);
					matrix.mapRect(mCropRect);

					// Keeps the box from the latest frame so the next release can compare its
					// area.
					if(mPrevCropRect == null) {
						mPrevCropRect = new RectF(mCropRect);
					}

					mPrevCropRect.set(mCropRect);

					ViewCompat.postInvalidateOnAnimation(ImageCropView.this);
				}
			});

			mValueAnimator.start();
			break;

		default:
			return super.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * If the view has no size yet, the fit waits for onSizeChanged; setBitmapSize may shrink the
	 * stored base size.
	 */
	public void setBitmap(Bitmap bitmap, int cropBaseWidth, int cropBaseHeight) {
		this.mBitmap = bitmap;
		this.mCropBaseWidth = cropBaseWidth;
		this.mCropBaseHeight = cropBaseHeight;

		int width = getWidth();
		int height = getHeight();

		if(width > 0 && height > 0) {
			setBitmapSize(width, height);
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Converts the on-screen box to bitmap pixels: the bitmap's on-screen top-left becomes the
	 * origin, coordinates are divided by fit scale times mScale, the box grows by half the stroke,
	 * and the result is clamped to the bitmap size. Needs a bitmap and a completed fit, since
	 * mBitmap and mMatrix are read without checks. For example, a 2000x1000 bitmap in a 1000x1000
	 * view has fit scale 0.5, so at mScale 1 each view pixel becomes 2 bitmap pixels.
	 */
	public RectF getCropRect() {
		float right = mBitmap.getWidth();
		float bottom = mBitmap.getHeight();
		RectF visibleBitmapRect = new RectF(0.f, 0.f, right, bottom);
		mMatrix.mapRect(visibleBitmapRect);

		float scale = Math.min(getWidth() / right, getHeight() / bottom) * mScale;
		Matrix matrix = new Matrix();
		matrix.postTranslate(-visibleBitmapRect.left, -visibleBitmapRect.top);
		scale = 1 / scale;
		matrix.postScale(scale, scale);

		float padding = mStrokeWidth / 2.f;

		RectF realRect = new RectF(mCropRect);
		realRect.left -= padding;
		realRect.top -= padding;
		realRect.right += padding;
		realRect.bottom += padding;

		matrix.mapRect(realRect);

		float maxRight = right;
		float maxBottom = bottom;
		// After a quarter turn the image's on-screen width is the bitmap height, so the clamp
		// limits swap.
		boolean orientationReversed = mDegree == 90 || mDegree == 270;
		if(orientationReversed) {
			maxRight = bottom;
			maxBottom = right;
		}

		if(realRect.left < 0.f) {
			realRect.left = 0.f;
		}
		if(realRect.top < 0.f) {
			realRect.top = 0.f;
		}
		if(realRect.right > maxRight) {
			realRect.right = maxRight;
		}
		if(realRect.bottom > maxBottom) {
			realRect.bottom = maxBottom;
		}

		return realRect;
	}

	public Matrix getMatrixForBitmap() {
		return mMatrixForImage;
	}

	/**
	 * Turns bitmap and box 90 degrees about the view centre, scaled so the rotated box plus the
	 * stroke fits the view. For example, in a 1000x800 view with a 6-pixel stroke, a 900x400 box
	 * becomes 406 by 906 and scale is 800/906, about 0.88. The bitmap is then enlarged if needed,
	 * panned to cover or centre, and the box pushed back inside the view.
	 */
	public void rotate() {
		if(mBitmap == null)
			return;

		float padding = mStrokeWidth / 2.f;
		float width = getWidth();
		float height = getHeight();
		float centerX = width / 2.f;
		float centerY = height / 2.f;

		//회전조건에 맞도록 crop창크기와 위치를 correction
		RectF rotatedRect = new RectF(mCropRect);

		Matrix m = new Matrix();
		m.postRotate(90, centerX, centerY);
		m.mapRect(rotatedRect);

		float rotatedCropWidth = rotatedRect.width() + mStrokeWidth;
		float rotatedCropHeight = rotatedRect.height() + mStrokeWidth;
		float scale = rotatedCropWidth > width ? width / rotatedCropWidth : 1.f;
		scale = Math.min(scale, rotatedCropHeight > height ? height / rotatedCropHeight : 1.f);

		//회전한 bitmap 적합한 크기로맞추기
		RectF visibleBitmapRectTemp = new RectF(0.f, 0.f, mBitmap.getWidth(), mBitmap.getHeight());
		m.set(mMatrix);
		m.postRotate(90, centerX, centerY);
		m.postScale(scale, scale, centerX, centerY);
		m.mapRect(visibleBitmapRectTemp);

		//회전한 bitmap이 화면보다 작으면 크기보정
		float rotateScale = visibleBitmapRectTemp.width() < width ? width / visibleBitmapRectTemp.width() : 1.f;
		rotateScale = Math.min(rotateScale, visibleBitmapRectTemp.height() < height ? height / visibleBitmapRectTemp.height() : 1.f); 

		scale *= rotateScale;

		//전체회전에 의한이동위치계산
		float dx = 0;
		float dy = 0;
		visibleBitmapRectTemp.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		m.set(mMatrix);
		m.postRotate(90, centerX, centerY);
		m.postScale(scale, scale, centerX, centerY);
		m.mapRect(visibleBitmapRectTemp);

		if(visibleBitmapRectTemp.width() < width) {
			dx += width / 2.f - visibleBitmapRectTemp.centerX();
		}
		else {
			if(visibleBitmapRectTemp.left > 0) {
				dx -= visibleBitmapRectTemp.left;
			}
			if(visibleBitmapRectTemp.right < width) {
				dx += width - visibleBitmapRectTemp.right;
			}
		}

		if(visibleBitmapRectTemp.height() < height) {
			dy += height / 2.f - visibleBitmapRectTemp.centerY();
		}
		else {
			if(visibleBitmapRectTemp.top > 0) {
				dy -= visibleBitmapRectTemp.top;
			}
			if(visibleBitmapRectTemp.bottom < height) {
				dy += height - visibleBitmapRectTemp.bottom;
			}
		}

		// The box is mapped with the final rotation, scale and shift, and any overflow past the
		// padded view edges is folded into dx and dy before anything is committed.
		rotatedRect.set(mCropRect);
		m.reset();
		m.postRotate(90, centerX, centerY);
		m.postScale(scale, scale, centerX, centerY);
		m.postTranslate(dx, dy);
		m.mapRect(rotatedRect);

		if(rotatedRect.left - padding < 0.f) {
			dx -= rotatedRect.left - padding;
		}
		if(rotatedRect.right + padding > width) {
			dx -= rotatedRect.right - width + padding;
		}

		if(rotatedRect.top - padding < 0.f) {
			dy -= rotatedRect.top - padding;
		}
		if(rotatedRect.bottom + padding > height) {
			dy -= rotatedRect.bottom - height + padding;
		}

		//scale업데이트
		mScale *= scale;
		// mMatrix, mCropRect, mScale, mDegree and mMatrixForImage are updated together so they
		// keep describing the same orientation.
		mMatrix.postRotate(90, centerX, centerY);
		mMatrix.postScale(scale, scale, centerX, centerY);
		mMatrix.postTranslate(dx, dy);

		//crop 업데이트
		m.reset();
		m.postRotate(90, centerX, centerY);
		m.postScale(scale, scale, centerX, centerY);
		m.postTranslate(dx, dy);
		m.mapRect(mCropRect);

		//orientation 업데이트
		mDegree = (mDegree + 90)%360;
		mMatrixForImage.postRotate(90);

		invalidate();
	}

	/**
	 * Mirrors bitmap and box about the view centre so the box keeps covering the same image
	 * content, and toggles the matching flip flag.
	 */
	public void flip(boolean horizontally) {
		if(mMatrix == null)
			return;

		float centerX = getWidth() / 2.f;
		float centerY = getHeight() / 2.f;

		float scaleX = horizontally ? -1.f : 1.f;
		float scaleY = horizontally ? 1.f : -1.f;

		mMatrix.postScale(scaleX, scaleY, centerX, centerY);
		mMatrixForImage.postScale(scaleX, scaleY, centerX, centerY);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY, centerX, centerY);
		matrix.mapRect(mCropRect);

		if(horizontally) {
			mIsFlipHorizontally = !mIsFlipHorizontally;
		}
		else {
			mIsFlipVertically = !mIsFlipVertically;
		}

		invalidate();
	}

	/**
	 * Fits the whole bitmap centred at the smaller axis scale; for example, 2000x1000 in a
	 * 1000x800 view gives scale 0.5, a 1000x500 image and a y offset of 150. The rotated ratio is
	 * then min(800/2000, 1000/1000) / 0.5 = 0.8.
	 */
	private void setBitmapSize(int newWidth, int newHeight) {//matrix와 화면중심에 crop창위치와 크기초기화한다
		mMatrix = new Matrix();

		float bitmapWidth = mBitmap.getWidth();
		float bitmapHeight = mBitmap.getHeight();
		float scale = Math.min(newWidth / bitmapWidth, newHeight / bitmapHeight);

		//90도 회전했을때 화면에 맞는 scale과 초기 scale의 비율을 계산한다
		mRateScaleCompareInitScaleValue = Math.min(newHeight / bitmapWidth, newWidth / bitmapHeight) / scale;

		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate((newWidth - bitmapWidth * scale) / 2, (newHeight - bitmapHeight * scale) / 2);

		//crop창 크기가 비트맵에 맞는지 판정
		float maxWidth = bitmapWidth * 0.8f;
		float maxHeight = bitmapHeight * 0.8f;

		// Shrinks the base size proportionally; 1800x600 on a 2000x1000 bitmap has limits
		// 1600x800, scale min(0.889, 1.33), giving 1600x533 after the int fields truncate.
		if(mCropBaseWidth > maxWidth || mCropBaseHeight > maxHeight) {
			scale = Math.min(maxWidth / mCropBaseWidth, maxHeight / mCropBaseHeight);
			mCropBaseWidth *= scale;
			mCropBaseHeight *= scale;
		}

		//crop창 위치를 비트맵중심에 설정
		float dx = (bitmapWidth - mCropBaseWidth) / 2.f;
		float dy = (bitmapHeight - mCropBaseHeight) / 2.f;

		// The box is built centred in bitmap coordinates and then mapped through mMatrix into view
		// coordinates.
		mCropRect = new RectF(dx, dy, dx + mCropBaseWidth, dy + mCropBaseHeight);
		mMatrix.mapRect(mCropRect);

		//caculate최소길이
		mMinCropWidth = newWidth / 8.f;

		invalidate();
	}

	/**
	 * Each edge owns a band of plus or minus dx around it that excludes the corner squares; bands
	 * are tested first, then the inner centre, then the four corners, and anything else is
	 * EDGE_NONE. For example, mMinCropWidth 120 gives dx 40.
	 */
	private void decideSelectedEdge(MotionEvent event) {//터치에 조합한 crop창경계 정하기	
		float x = event.getX();
		float y = event.getY();

		//판정区域
		float dx = mMinCropWidth / 3.f;

		//判定选择条件
		if(x < mCropRect.left + dx && x > mCropRect.left - dx
				&& y < mCropRect.bottom - dx && y > mCropRect.top + dx) {//left
			mSelectedEdge = SELECTED_EDGE.EDGE_LEFT;
		}
		else if(x < mCropRect.right - dx && x > mCropRect.left + dx
				&& y < mCropRect.top + dx && y > mCropRect.top - dx) {//top
			mSelectedEdge = SELECTED_EDGE.EDGE_TOP;
		}
		else if(x < mCropRect.right + dx && x > mCropRect.right - dx
				&& y < mCropRect.bottom - dx && y > mCropRect.top + dx) {//right
			mSelectedEdge = SELECTED_EDGE.EDGE_RIGHT;
		}
		else if(x < mCropRect.right - dx && x > mCropRect.left + dx
				&& y < mCropRect.bottom + dx && y > mCropRect.bottom - dx) {//bottom
			mSelectedEdge = SELECTED_EDGE.EDGE_BOTTOM;
		}
		else if(x <= mCropRect.right - dx && x >= mCropRect.left + dx
				&& y <= mCropRect.bottom - dx && y >= mCropRect.top + dx) {//center
			mSelectedEdge = SELECTED_EDGE.EDGE_CENTER;
		}
		else if(x <= mCropRect.left + dx && x >= mCropRect.left - dx
				&& y <= mCropRect.top + dx && y >= mCropRect.top - dx) {//left_top
			mSelectedEdge = SELECTED_EDGE.EDGE_LEFT_TOP;				
		}
		else if(x <= mCropRect.right + dx && x >= mCropRect.right - dx
				&& y <= mCropRect.top + dx && y >= mCropRect.top - dx) {//right_top
			mSelectedEdge = SELECTED_EDGE.EDGE_RIGHT_TOP;
		}
		else if(x <= mCropRect.left + dx && x >= mCropRect.left - dx
				&& y <= mCropRect.bottom + dx && y >= mCropRect.bottom - dx) {//left_bottom
			mSelectedEdge = SELECTED_EDGE.EDGE_LEFT_BOTTOM;	
		}
		else if(x <= mCropRect.right + dx && x >= mCropRect.right - dx
				&& y <= mCropRect.bottom + dx && y >= mCropRect.bottom - dx) {//right_bootom
			mSelectedEdge = SELECTED_EDGE.EDGE_RIGHT_BOTTOM;
		}
		else {//non
			mSelectedEdge = SELECTED_EDGE.EDGE_NONE;
		}

		invalidate();
	}
}
