/*
 * Base for every drawing brush. It keeps the paint's settings (color, alpha, thickness and the
 * eraser transfer mode) and saves or reloads them through per-brush-type preferences. It also
 * wraps the touch cycle: the caller runs touchDownBrush, then touchMoveBrush for each move, then
 * touchUpBrush or touchCancel. These wrappers manage the dirty rectangles, the temporary canvas
 * and a layer copy used in eraser mode, and they call the abstract on* hooks that subclasses
 * implement. In figure modes, createShapePath rebuilds a line, rectangle or oval guide path on
 * each move, and drawGuideBrush shows it until touch up or cancel. The eraser flag and draw mode
 * are static, so every brush instance sees and changes the same values.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 모든 brush들이 구현해야 할 함수들
 * 필요한 함수들이 선언해 둠.
 */
public abstract class AbstractBrush {

    protected static final int DRAW_MOVE = 0;
    protected static final int DRAW_UP = 1;
    protected static final int DRAW_PENTOOL = 2;
    protected static final int DRAW_FIGURE= 3;

    /**
     * draw pen type
     */
    protected Palette.BRUSH_TYPE mBrushType;
    /**
     * 저장된 pen의 특성들을 관리하는 파라미터
     */
    protected final PaletteSharedPreferences mPaletteSharedPref;
    /**
     * Thickness
     */
    protected int mThickness;

    /**
     * 선택된 커스텀 brush의 위치
     */
    protected int mCustomBrushPosition = -1;


    /**
     * color
     */
    protected int mColor = Color.BLACK;

    /**
     * alpha(투명) 값
     */
    protected int mAlpha = 255;

    /**
     * dirty 영역 계산에 쓰이는 여백
     */
    protected int mBoundsPadding;

    /**
     * 경로에서 좌표를 추출할 때 이어서 쓰는 거리 오프셋
     */
    protected float mDistanceOffset;
    /**
     * Bounds of currently updated area
     */
    protected Rect mBoundsToInvalidate = new Rect();
    /**
     * Bounds of already changed area to make history
     */
    protected Rect mBoundsToAddHistory = new Rect();
    /**
     * Paint
     */
    protected final Paint mDrawPaint;

    /**
     * figure 가이드 그리기 위한 paint
     */
    protected Paint mFigurePaint1;

    /**
     * figure 가이드 그리기 위한 paint
     */
    protected Paint mFigurePaint2;

    /**
     * velocity
     */
    protected float mVelocity;
    /**
     * canvas의 회전 각도
     */
    private float mCanvasAngle;

    /**
     * canvas의 변경된 배율
     */
    protected float mCanvasChangedScale;

    /**
     * canvas의 원래 배율
     */
    protected float mCanvasOriginalScale;

    /**
     * 레이어 이미지가 임시 캔버스에 복사되었는지 여부
     */
    private boolean mIsCopiedLayerBitmap;

    /**
     * 커스텀 brush 이미지 파일 경로
     */
    protected String mCustomBrushFilePath;
    /**
     * Context
     */
    protected final Context mContext;

    /**
     * 미리보기 그릴때..paint
     */
    private TextPaint mTextPaint;

    /**
     * Reused buffer for the label measurement in drawPreviewPencilSize, so each preview draw
     * avoids a new Rect.
     */
    private final Rect mTextBounds = new Rect();

    /**
     * When true, drawPreviewPencilSize also draws gray and white circles sized to the stroke,
     * above the size label.
     */
    protected boolean mIsDrawGuidePenPreview = true;

    /**
     * tmp matrix
     */
    protected Matrix mTmpMatrix;

    /**
     * 도형 모드의 경로
     */
    private SavedPathV2 mShapePath;

    /**
     * Static, so one eraser flag is shared by every brush; it is saved and reloaded under a global
     * preference key rather than the per-type preferences.
     */
    private static boolean sIsEraserMode = false;
    /**
     * Shared by all brushes; setDrawMode only stores figure modes for brushes that support shapes,
     * and getDrawMode filters the value again for each brush.
     */
    private static Palette.DRAW_MODE sDrawMode = Palette.DRAW_MODE.DRAW_NORMAL;

    /**
     * 좌표 목록과 그 영역
     */
    protected static class PointsInfo {
        float[] points;
        Rect bounds;

        /**
         * The bounds are copied, so later changes to the caller's Rect do not affect this record.
         */
        PointsInfo(float[] points, Rect bounds) {
            this.points = points;
            this.bounds = new Rect(bounds);
        }
    }

    /**
     * original point and angle
     */
    public static class PointData {
        /**
         * Point position with the angle reported by PathUtil.getPointsWithDegree.
         */
        public float x;
        public float y;
        public float angle;
    }

    /*
    constructor
     */
    protected AbstractBrush(Context context, Palette.BRUSH_TYPE type) {
        mContext = context;
        mBrushType = type;

        mDrawPaint = new Paint();
        mDrawPaint.setAntiAlias(true);

        // 도형 가이드를 그릴 파라미터
        mFigurePaint1 = new Paint();
        mFigurePaint1.setAntiAlias(true);
        mFigurePaint1.setStyle(Paint.Style.STROKE);

        // One dimension sets both the dash and gap length, and half of it sets the guide stroke
        // width.
        float interval = context.getResources().getDimension(R.dimen.x5);
        DashPathEffect effect = new DashPathEffect(new float[]{interval, interval}, 0);
        mFigurePaint1.setPathEffect(effect);
        mFigurePaint1.setStrokeWidth(interval / 2);
        mFigurePaint1.setColor(Color.BLACK);

        mFigurePaint2 = new Paint();
        mFigurePaint2.setAntiAlias(true);
        mFigurePaint2.setStyle(Paint.Style.STROKE);
        // A phase of minus one interval shifts the white dashes by one dash length, so they land
        // in the black dashes' gaps and the guide alternates black and white on any background.
        DashPathEffect effect2 = new DashPathEffect(new float[]{interval, interval}, -interval);
        mFigurePaint2.setPathEffect(effect2);
        mFigurePaint2.setStrokeWidth(interval / 2);
        mFigurePaint2.setColor(Color.WHITE);

        // Preferences are keyed by brush type, so each brush keeps its own color, thickness and
        // other values.
        mPaletteSharedPref =  new PaletteSharedPreferences(context, type);
    }

    public void clearProperties() {
        mPaletteSharedPref.clear();
    }

    public void saveProperties() {

        DebugLog.d("AbstractBrush", "saveProperties()");

        // Eraser and draw mode go to global keys, matching their static fields; the values below
        // are written only when this brush lets the user change them.
        SharedPreferencesManager.getsInstance(mContext).setBooleanValue("PREF_KEY_BRUSH_IS_ERASER_MODE", sIsEraserMode);
        SharedPreferencesManager.getsInstance(mContext).setStringValue("PREF_KEY_BRUSH_DRAW_MODE", sDrawMode.name());

        if (isSupportChangeThickness()) {
            mPaletteSharedPref.saveThickness(mThickness);
        }

        if (isSupportChangeColor()) {
            mPaletteSharedPref.saveColor(mColor);
        }

        if (isSupportChangeAlpha()) {
            mPaletteSharedPref.saveAlpha(mAlpha);
        }

        if (isSupportSubPen()) {
            mPaletteSharedPref.saveSubPenIndex(getSelectedSubPenResIdx());
        }

        if (isSupportCustomBrush()) {
            mPaletteSharedPref.saveCustomBrushFilePath(mCustomBrushFilePath);
            mPaletteSharedPref.saveCustomBrushPosition(mCustomBrushPosition);
        }
    }

    /**
     * 저장된 팔레트의 정보를 복원한다.
     */
    public void restoreProperties() {

        DebugLog.d("AbstractBrush", "restoreProperties()");

        // Goes through setEraserMode, so a brush with the eraser disabled leaves the shared flag
        // as it was.
        setEraserMode(SharedPreferencesManager.getsInstance(mContext).getBooleanValue("PREF_KEY_BRUSH_IS_ERASER_MODE"));

        String drawMode = SharedPreferencesManager.getsInstance(mContext).getStringValue("PREF_KEY_BRUSH_DRAW_MODE");
        if (drawMode != null) {
            // Assigns the field directly, without the capability check in setDrawMode; an unknown
            // saved name throws, is caught, and the current mode is kept.
            try {
                sDrawMode = Palette.DRAW_MODE.valueOf(drawMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int savedColor = mPaletteSharedPref.readColor(Color.BLACK);
        // Black is both the default and the "nothing saved" marker, so a saved black is skipped;
        // mColor already starts as black.
        if (savedColor != Color.BLACK) {
            setColor(savedColor);
        }

        // -1 marks "nothing saved"; the value is read as a float and rounded before use.
        float savedAlpha = mPaletteSharedPref.readAlpha(-1);
        if (savedAlpha != -1) {
            setAlpha(Math.round(savedAlpha));
        }

        // Selected sub pen index
        int savedSubPenTypeIndex = mPaletteSharedPref.readSubPenIndex(-1);
        if (savedSubPenTypeIndex != -1) {
            setSelectSubPenIndex(savedSubPenTypeIndex);
        }

        // Selected custom bitmap brush file path
        String savedCustomBrushFilePath = mPaletteSharedPref.readCustomBrushFilePath(null);
        if (savedCustomBrushFilePath != null) {
            mCustomBrushFilePath = savedCustomBrushFilePath;
        }

        int savedCustomBrushPosition = mPaletteSharedPref.readCustomBrushPosition(-1);
        if (savedCustomBrushPosition != -1) {
            mCustomBrushPosition = savedCustomBrushPosition;
        }

        // Thickness is restored through setThickness so that mBoundsPadding is recomputed too.
        float savedThickness = mPaletteSharedPref.readThickness(-1);
        if (savedThickness != -1) {
            setThickness(Math.round(savedThickness));
        }

    }

    public Paint getPaint() {
        return mDrawPaint;
    }

    /**
     * 현재 모드에 대한 설정된 도형 그리기를 한다.
     *
     * @param drawMode set one of {@link Palette.DRAW_MODE} value
     */
    public void setDrawMode(Palette.DRAW_MODE drawMode) {
        // Normal mode is always accepted; figure modes are silently ignored for brushes without
        // shape support, leaving the previous shared mode in place.
        if (drawMode == Palette.DRAW_MODE.DRAW_NORMAL || this.isSupportShapeMode()) {
            sDrawMode = drawMode;
        }
    }

    /**
     * Brushes without shape support always see normal mode. Brushes that support shapes but not
     * lines see a shared line mode as normal, while the other figure modes pass through.
     */
    public Palette.DRAW_MODE getDrawMode() {
        if (isSupportShapeMode()) {
            if (isSupportLineShapeMode()) {
                return sDrawMode;
            } else {
                return (sDrawMode == Palette.DRAW_MODE.DRAW_FIGURE_LINE) ? Palette.DRAW_MODE.DRAW_NORMAL : sDrawMode;
            }
        } else {
            return Palette.DRAW_MODE.DRAW_NORMAL;
        }
    }

    public Palette.BRUSH_TYPE getBrushType() {
        return mBrushType;
    }

    public void setColor(int color) {
        mColor = color;
        // Paint.setColor also replaces the paint's alpha with the color's alpha, so the stored
        // alpha is applied again afterwards.
        mDrawPaint.setColor(color);
        mDrawPaint.setAlpha(mAlpha);
    }

    public int getColor() {
        return mColor;
    }

    public void setThickness(int thickness) {
        mThickness = thickness;
        mDrawPaint.setStrokeWidth(mThickness);

        // Padding is half the stroke rounded up plus one pixel, so dirty rectangles cover the
        // stroke edge; for example, thickness 5 gives ceil(2.5)+1 = 4.
        mBoundsPadding = (int) Math.ceil(0.5f * mThickness) + 1;
    }

    public void setThickness(int thickness, float factor)
    {
        // Scales and clamps to at least 1 before rounding; for example, 3×0.2 = 0.6 becomes 1, and
        // 10×1.25 = 12.5 rounds to 13.
        float thicknessValue = thickness*factor;
        if (thicknessValue < 1)
            thicknessValue = 1;

        setThickness(Math.round(thicknessValue));
    }

    public abstract int getMinThickness();

    public abstract int getMaxThickness();

    public int getThickness() {
        return mThickness;
    }

    public void setAlpha(int alpha)
    {
        // Brushes with a fixed alpha ignore the call, so mAlpha stays 255.
        if (isSupportChangeAlpha()) {
            mAlpha = alpha;
            mDrawPaint.setAlpha(alpha);
        }
    }

    public int getAlpha() {
        return mAlpha;
    }

    public int getSubPenText() {
        return R.string.sub_type;
    }

    /**
     * Brushes without sub-pens return null here and report index 0; setSelectSubPenIndex does
     * nothing until a subclass overrides these.
     */
    public int[] getSubPenResList() {
        return null;
    }

    public int getSelectedSubPenResIdx() {
        return 0;
    }

    public void setSelectSubPenIndex(int value) {
        // Do nothing
    }

    /**
     * The path and position are stored now and written to preferences by saveProperties only for
     * brushes that support custom brushes.
     */
    public void setCustomBrushFilePath(String path, int position) {
        mCustomBrushFilePath = path;
        mCustomBrushPosition = position;
    }

    public int getCustomBrushPosition() {
        return mCustomBrushPosition;
    }

    protected Bitmap getCustomBrushDrawableFromFile() {
        // Decodes the file again on each call and returns a new Bitmap, or null when no path is
        // set or the file cannot be decoded.
        return mCustomBrushFilePath != null? BitmapFactory.decodeFile(mCustomBrushFilePath) : null;
    }

    /**
     * @return true : 펜 색이 바뀔 수 있으면 true, false : 펜 색이 고정된 펜이면 false
     */
    public boolean isSupportChangeColor() {
        // Capability flags below are defaults that subclasses override. saveProperties, setAlpha,
        // setDrawMode, getDrawMode and the eraser methods consult them.
        return true;
    }

    /**
     * @return true : 펜 두께가 바뀔 수 있으면 true, false : 펜 두께가 고정된 펜이면 false
     */
    public boolean isSupportChangeThickness() {
        return true;
    }

    /**
     * @return true : 펜 투명도가 바뀔 수 있으면 true, false : 펜 투명도가 고정된 펜이면 false
     */
    public boolean isSupportChangeAlpha() {
        return true;
    }

    /**
     * @return true : 도형 모드로 사용 가능하면 true, false : 불가능한 펜이면 false
     */
    public boolean isSupportShapeMode() {
        return true;
    }

    /**
     * @return true : 직선 모드로 사용 가능하면 true, false : 불가능한 펜이면 false
     */
    public boolean isSupportLineShapeMode() {
        return true;
    }

    /**
     * @return true : 펜을 여러개 가지고 있는 펜이면 true, false : 하나만 가지고 있는 펜이면 false
     */
    public boolean isSupportSubPen() {
        return false;
    }

    public boolean isSupportLazyDrawing() {
        return false;
    }

    public boolean isSupportPenTool() {
        return true;
    }

    public boolean isSupportSymmetric() {
        return true;
    }

    public boolean isSupportCustomBrush() {
        return false;
    }

    public boolean isNeedToHardwareAccelerated() {
        return false;
    }

    public boolean isNeedToVelocity() {
        return false;
    }

    public boolean isDrawTempCanvasWithAlpha() {
        return false;
    }

    public boolean isEnableEraser() {
        return true;
    }

    /**
     * Applies the shared eraser flag to this brush's own paint, since another brush may have
     * changed the static flag; brushes without eraser support keep their transfer mode.
     */
    public void updatePaintEraserMode() {
        if (isEnableEraser()) {
            if (sIsEraserMode) {
                // CLEAR makes each stroke erase pixels to transparent instead of painting color.
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                mDrawPaint.setXfermode(null);
            }
        }
    }

    public void setEraserMode(boolean isEraserMode) {
        if (isEnableEraser()) {
            sIsEraserMode = isEraserMode;
            if (sIsEraserMode)
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            else
                mDrawPaint.setXfermode(null);
        }
    }

    public boolean isEraserMode() {
        // Reports false for brushes that cannot erase, even when the shared flag is set.
        return isEnableEraser() && sIsEraserMode;
    }

    /**
     * @return 갱신된 dirty 영역을 반환합니다. 뷰의 invalidate에 사용됩니다.
     */
    public Rect getBoundsToInvalidate() {
        // Returns the live Rect, which later touch calls keep changing in place.
        return mBoundsToInvalidate;
    }

    /**
     * @return to add dirty area to history
     */
    public Rect getBoundsToAddHistory() {
        return mBoundsToAddHistory;
    }

    /**
     * 히스토리에 추가할 영역을 설정합니다.
     *
     * @param bounds 히스토리에 추가할 영역
     */
    public void setBoundsToAddHistory(Rect bounds) {
        // Copies the values, so the caller's Rect is not kept.
        mBoundsToAddHistory.set(bounds);
    }

    public void setVelocity(float velocity) {
        mVelocity = velocity;
    }

    public void setCanvasAngle(float angle) {
        mCanvasAngle = angle;
    }

    public void setCanvasScale(float endScale, float startScale) {
        mCanvasChangedScale = endScale;
        mCanvasOriginalScale = startScale;
    }

    public void drawGuideBrush(Canvas canvas, Matrix matrix, float scale) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            if (mShapePath != null && !mShapePath.isEmpty()) {
                // The stored path is in canvas coordinates; a copy is transformed to view space so
                // the stored path stays unchanged between draws.
                Path drawPath = new Path(mShapePath);
                drawPath.transform(matrix);
                // Drawn twice, once with each dashed paint, to give an alternating black and white
                // outline.
                canvas.drawPath(drawPath, mFigurePaint1);
                canvas.drawPath(drawPath, mFigurePaint2);
            }
        }
    }

    /**
     * ACTION_DOWN에서 호출되는 함수
     */
    public void touchDownBrush(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, float x, float y) {
        // 이동 값 초기화
        mDistanceOffset = 0;
        // A very large velocity stands in until the caller calls setVelocity during moves.
        mVelocity = Integer.MAX_VALUE;

        // The first dirty area is the touch point padded by mBoundsPadding and sized against the
        // layer; history bounds start from the same area.
        PathUtil.computeBounds(mBoundsToInvalidate, mBoundsPadding, Math.round(x), Math.round(y), mainCanvas.getWidth(), mainCanvas.getHeight());
        mBoundsToAddHistory.set(mBoundsToInvalidate);

        // The temporary canvas is enabled and cleared before the hook runs, so each stroke starts
        // from an empty overlay.
        tmpCanvas.setEnable(true);
        mIsCopiedLayerBitmap = false;
        tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        onTouchDownBrush(mainCanvas, tmpCanvas, x, y);

        // After the hook runs, eraser mode copies the whole layer into the disabled temporary
        // canvas; touchCancel later uses this copy to restore erased pixels.
        if (isEraserMode()) {
            // 이 사본 비트 맵은 전체 상태를 표시합니다. tempCanvas는 변경 사항을 표시한다.
            mIsCopiedLayerBitmap = true;
            tmpCanvas.setEnable(false);
            tmpCanvas.drawBitmap(mainCanvas.getBitmap(), 0, 0, null);
        }
    }

    /**
     * ACTION_MOVE 안에서 호출되는 함수
     */
    public void touchMoveBrush(BitmapCanvas canvas, BitmapCanvas tmpCanvas, SavedPathV2 tmpPath, float startX, float startY, float endX, float endY) {
        // brush가 그려졌으면 모양 경로의 그리기를 시작하지 않습니다.
        if (onTouchMoveBrush(canvas, tmpCanvas, tmpPath, startX, startY, endX, endY)) {
            // While a layer copy exists, history bounds grow to cover every area touched in this
            // gesture, recomputed against the layer size with zero padding, so a cancel can
            // restore all of it.
            if (mIsCopiedLayerBitmap) {
                mBoundsToAddHistory.union(mBoundsToInvalidate);
                PathUtil.computeBounds(mBoundsToAddHistory, 0, canvas.getWidth(), canvas.getHeight());
            }
            return;
        }

        // 브러시가 그려지지 않은 경우 도형 모드 경로를 업데이트합니다.
        createShapePath(startX, startY, endX, endY);
    }

    /**
     * ACTION_UP 안에서 호출되는 함수
     *
     * @param mainCanvas 레이어 캔버스
     * @param tmpCanvas 그려지고 있는 캔버스
     */
    public StackItem touchUpBrush(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, SavedPathV2 tmpPath, float startX, float startY, float lastX, float lastY, boolean isSymmetryMode, boolean isRotateMode) {
        // 한번 터치 이면 무시하기
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL && startX == lastX && startY == lastY) {
            mShapePath = null;
            return null;
        }

        // 모양 모드의 마지막 경로를 업데이트합니다.
        createShapePath(startX, startY, lastX, lastY);

        // call onTouchUpBrush ()
        StackItem stackItem = onTouchUpBrush(mainCanvas, tmpCanvas, tmpPath, mShapePath, startX, startY, lastX, lastY, isSymmetryMode, isRotateMode);

        // The reference is dropped after the hook, so the next gesture builds its guide from a new
        // object.
        mShapePath = null;

        if (mIsCopiedLayerBitmap) {
            // 사본 비트 맵은 더 이상 필요하지 않습니다.
            mIsCopiedLayerBitmap = false;

            // Clean up
            tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        return stackItem;
    }

    /**
     * ACTION_POINTER_DOWN & #ACTION_POINTER_UP 안에서 호출되는 함수
     */
    public void touchPointerDown(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, SavedPathV2 tmpPath, float startX, float startY, float lastX, float lastY) {
        // Passes straight to the subclass; the base class keeps no state for extra pointers.
        onTouchPointerDown(mainCanvas, tmpCanvas, tmpPath, startX, startY, lastX, lastY);
    }

    /**
     * 터치가 취소될 때 호출되는 함수
     */
    public void touchCancel(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, SavedPathV2 tmpPath, float startX, float startY, float lastX, float lastY) {
        if (mIsCopiedLayerBitmap) {
            mIsCopiedLayerBitmap = false;

            // 복사해 둔 레이어 이미지로 변경된 영역을 되돌린다.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mainCanvas.drawRect(mBoundsToAddHistory, paint);
            paint.setXfermode(null);
            mainCanvas.drawBitmap(tmpCanvas.getBitmap(), mBoundsToAddHistory, mBoundsToAddHistory, paint);
        }

        // The overlay and guide are cleared whether or not a layer copy existed.
        tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mShapePath = null;
    }

    /**
     * - ACTION_MOVE, ACTION_UP 안에서 호출되는 함수
     * - brush가 그려지지 않은 경우 도형 모드 경로를 업데이트합니다.
     * - move event 동안 업데이트됨.
     */
    private void createShapePath(float startX, float startY, float endX, float endY) {
        // One path object is reused and reset for every move, so no allocation is needed per
        // event.
        if (mShapePath == null) {
            mShapePath = new SavedPathV2();
        }
        mShapePath.reset();

        switch (getDrawMode()) {
            case DRAW_FIGURE_LINE: {
                mShapePath.moveTo(startX, startY);
                mShapePath.lineTo(endX, endY);
                break;
            }
            case DRAW_FIGURE_RECT: {
                float cx = (startX + endX) / 2;
                float cy = (startY + endY) / 2;
                Matrix matrix = new Matrix();
                // Mirroring across the vertical line through the center and then rotating by minus
                // twice the canvas angle reflects a point across the axis tilted by that angle.
                // With angle 0, start (0,0) and end (10,4), the center is (5,2): start maps to
                // (10,0) and end to (0,4), which gives the rectangle's other two corners.
                matrix.postScale(-1, 1, cx, cy);
                matrix.postRotate(-mCanvasAngle * 2, cx, cy);
                mShapePath.moveTo(startX, startY);
                float[] tmpP0 = new float[2];
                tmpP0[0] = startX;
                tmpP0[1] = startY;
                matrix.mapPoints(tmpP0);
                mShapePath.lineTo(tmpP0[0], tmpP0[1]);
                mShapePath.lineTo(endX, endY);
                float[] tmpP1 = new float[2];
                tmpP1[0] = endX;
                tmpP1[1] = endY;
                matrix.mapPoints(tmpP1);
                mShapePath.lineTo(tmpP1[0], tmpP1[1]);
                mShapePath.lineTo(startX, startY);

                // Rainbow brushes get one more segment from the start back to the second corner,
                // retracing the first edge.
                if(mBrushType == Palette.BRUSH_TYPE.TYPE_RAINBOW) {
                    mShapePath.lineTo(tmpP0[0], tmpP0[1]);
                }
                break;
            }
            case DRAW_FIGURE_OVAL: {
                float cx = (startX + endX) / 2;
                float cy = (startY + endY) / 2;
                Matrix matrix = new Matrix();
                PointF downPoint = new PointF(startX, startY);
                PointF lastPoint = new PointF(endX, endY);

                matrix.reset();
                // Rotates both drag points into the canvas's unrotated frame, builds an
                // axis-aligned oval from them as opposite corners, then rotates the oval back, so
                // it lines up with the rotated canvas.
                matrix.postRotate(mCanvasAngle, cx, cy);
                float[] tmpP = new float[4];
                tmpP[0] = downPoint.x;
                tmpP[1] = downPoint.y;
                tmpP[2] = lastPoint.x;
                tmpP[3] = lastPoint.y;
                matrix.mapPoints(tmpP);

                downPoint.x = tmpP[0];
                downPoint.y = tmpP[1];
                lastPoint.x = tmpP[2];
                lastPoint.y = tmpP[3];

                RectF oval = new RectF(downPoint.x, downPoint.y, lastPoint.x, lastPoint.y);
                mShapePath.addOval(oval);

                matrix.reset();
                matrix.postRotate(-mCanvasAngle, cx, cy);
                mShapePath.transform(matrix);

                break;
            }
            default:
                // Normal mode leaves the path empty after the reset above.
                break;
        }
    }

    /**
     * @return 두께에 따른 좌표 간격
     * 예시 :
     * - 두께 (px) : 1, distance 빈도 : 0.25
     * - 두께 (px) : 4, distance 빈도 : 1
     * - 두께 (px) : 20, distance 빈도 : 5
     */
    protected float getUnitDistance() {
        // The float cast keeps the fraction; for thickness 10, the result is 2.5 rather than 2.
        return (float) mThickness / 4;
    }

    /**
     * 두께에 맞춰서 최소의 거리로..좌표를 설정함.
     */
    protected float[] getPointsFromPath(Path path, Canvas canvas, Rect bounds) {
        // A one-element array lets PathUtil return the leftover distance. It is kept only when
        // more than one coordinate was produced, which carries even spacing across successive move
        // segments. Bounds are then padded and sized against the canvas.
        float[] distanceOffset = new float[1];
        distanceOffset[0] = mDistanceOffset;

        float[] points = PathUtil.getPoints(path, distanceOffset, getUnitDistance(), bounds);

        if (points != null && points.length > 1) {
            mDistanceOffset = distanceOffset[0];

            PathUtil.computeBounds(bounds, mBoundsPadding, canvas.getWidth(), canvas.getHeight());
        }

        return points;
    }

    protected float[] getPointsFromPath(Path path, BitmapCanvas canvas, float distanceOffset, Rect bounds) {
        // Uses the caller's offset and discards the updated remainder, so mDistanceOffset is
        // untouched; bounds are recomputed even when no points are returned.
        float[] points = PathUtil.getPoints(path, new float[] {distanceOffset}, getUnitDistance(), bounds);

        PathUtil.computeBounds(bounds, mBoundsPadding, canvas.getWidth(), canvas.getHeight());

        return points;
    }

    protected float[] getPointsFromPath(Path path, Rect bounds) {
        float[] distanceOffset = new float[1];
        distanceOffset[0] = mDistanceOffset;

        float[] points = PathUtil.getPoints(path, distanceOffset, getUnitDistance(), bounds);

        if (points != null && points.length > 1) {
            mDistanceOffset = distanceOffset[0];

            // Same as the canvas overload, but the padding is applied without sizing against a
            // canvas.
            PathUtil.computeBounds(bounds, mBoundsPadding);
        }

        return points;
    }

    protected float[] getPointsFromPath(Path path, float distanceOffset, Rect bounds) {
        float[] points = PathUtil.getPoints(path, new float[] {distanceOffset}, getUnitDistance(), bounds);

        // Caller-supplied offset, no canvas size; bounds are always recomputed.
        PathUtil.computeBounds(bounds, mBoundsPadding);

        return points;
    }

    protected ArrayList<PointData> getPointsFromPathWithDegree(Path path, Canvas canvas, float threshold, Rect bounds) {
        float[] distanceOffset = new float[1];
        distanceOffset[0] = mDistanceOffset;
        // The threshold replaces the thickness-based spacing. The leftover offset is stored even
        // when no points are returned, and bounds are recomputed only when some were.
        ArrayList<PointData> pointList = PathUtil.getPointsWithDegree(path, distanceOffset, threshold, bounds);
        mDistanceOffset = distanceOffset[0];

        if (pointList != null && !pointList.isEmpty()) {
            PathUtil.computeBounds(bounds, mBoundsPadding, canvas.getWidth(), canvas.getHeight());
        }

        return pointList;
    }

    protected ArrayList<PointData> getPointsFromPathWithDegree(Path path, Rect bounds) {
        float[] distanceOffset = new float[1];
        distanceOffset[0] = mDistanceOffset;
        // Same flow as above, but spaced by getUnitDistance and without a canvas size.
        ArrayList<PointData> pointList = PathUtil.getPointsWithDegree(path, distanceOffset, getUnitDistance(), bounds);
        mDistanceOffset = distanceOffset[0];

        if (pointList != null && !pointList.isEmpty()) {
            PathUtil.computeBounds(bounds, mBoundsPadding);
        }

        return pointList;
    }

    /* drawing preview for thickness */

    public abstract void drawPreview(Canvas c, float drawingViewScaleRatio);

    public void drawPreviewPencilSize(Canvas canvas, float drawingViewScaleRatio) {

        // Created on first use and reused; its style and color are switched between the circles,
        // the label box and the text.
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(mContext.getResources().getDimension(R.dimen.y35));
        }

        float circleRadius;
        float cx = canvas.getWidth() / 2.0f;
        float cy = canvas.getHeight() / 2.0f;

        if (mIsDrawGuidePenPreview) {

            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setStrokeWidth(2);

            mTextPaint.setColor(Color.GRAY);
            // The circle diameter follows the stroke at view scale; for example, thickness 20 at
            // ratio 0.5 gives radius 6. The white ring 2 px outside the gray one keeps it visible
            // on dark or light backgrounds.
            circleRadius = (getThicknessForPreviewPencilSize() * drawingViewScaleRatio / 2 + 1);
            canvas.drawCircle(cx, cy, circleRadius, mTextPaint);

            mTextPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, circleRadius + 2, mTextPaint);
        }

        // The label always shows mThickness, even when a subclass overrides
        // getThicknessForPreviewPencilSize for the circle.
        String text = String.format(Locale.getDefault(), mContext.getString(R.string.size), mThickness);

        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        float tH = mTextBounds.height();

        float tX = cx;
        // The label sits three text heights below the center, inside a box seven text heights
        // wide, centered across the canvas and padded by half a text height.
        float tY = cy + 3.0f * tH;

        float bW = tH * 7;
        float bH = tH;
        float margin = bH / 2;
        float bY = tY;
        float bX = (canvas.getWidth() - bW) / 2;

        // The box is drawn first in translucent black with the paint's current style (a stroke
        // after the guide circles), then filled with translucent white below.
        mTextPaint.setColor(0x99000000);
        // The float-argument drawRoundRect needs API 21; older versions get square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(bX - margin, bY - margin, bW + bX + margin, bH + bY + margin, bH / 4, bH / 4, mTextPaint);
        } else {
            canvas.drawRect(bX - margin, bY - margin, bW + bX + margin, bH + bY + margin, mTextPaint);
        }

        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(0xCCFFFFFF);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(bX - margin, bY - margin, bW + bX + margin, bH + bY + margin, bH / 4, bH / 4, mTextPaint);
        } else {
            canvas.drawRect(bX - margin, bY - margin, bW + bX + margin, bH + bY + margin, mTextPaint);
        }

        // Gives a baseline offset equal to -bounds.top when the glyph top is below the ascent. For
        // example, ascent -30 and top -22 give 30 - 8 = 22, so the text's top aligns with tY.
        float tY2 = -mTextPaint.getFontMetrics().ascent - Math.abs(mTextPaint.getFontMetrics().ascent - mTextBounds.top);

        mTextPaint.setColor(0xFF333333);
        canvas.drawText(text, tX, tY2 + tY, mTextPaint);

    }

    /**
     * The circle diameter; subclasses may override it to preview a different size than the stored
     * thickness.
     */
    protected float getThicknessForPreviewPencilSize() {
        return mThickness;
    }

    public abstract void drawPreviewPencil(Canvas c);

    /**
     * release
     */
    public abstract void release();

    /**
     * function called inside ACTION_DOWN
     * child class have to override this function.
     *
     * @return true if you draw on tmpCanvas, false otherwise.
     */
    protected abstract boolean onTouchDownBrush(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, float startX, float startY);

    /**
     * function called inside ACTION_MOVE
     * child class have to override this function.
     *
     * @return true if you draw on tmpCanvas. Or false, return false.
     */
    protected abstract boolean onTouchMoveBrush(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, SavedPathV2 tmpPath, float startX, float startY, float lastX, float lastY);

    /**
     * function called inside ACTION_UP
     * child class have to override this function.
     */
    protected abstract StackItem onTouchUpBrush(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, SavedPathV2 tmpPath, SavedPathV2 shapePath, float startX, float startY, float lastX, float lastY, boolean isSymmetryMode, boolean isRotationMode);

    /**
     * function called inside ACTION_POINTER_DOWN & ACTION_POINTER_UP
     * child class have to override this function.
     */
    protected abstract void onTouchPointerDown(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, SavedPathV2 tmpPath, float startX, float startY, float lastX, float lastY);

    /**
     * Default produces no drawing and no history item; brushes that render pen-tool paths override
     * it.
     */
    public StackItem drawPenTool(BitmapCanvas mainCanvas, BitmapCanvas tmpCanvas, PenToolSavedPath penToolSavedPath, boolean isRotationMode)
    {
        return null;
    }
}
