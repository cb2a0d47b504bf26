/*
 * Defines the dashed-pen brush, a ball-pen variant with two sub pens: index 0 draws round-capped
 * dots and index 1 draws butt-capped dashes. Each sub pen keeps its own dash length, gap and two
 * "changed" flags in parallel two-element arrays. updateDash() turns the selected entry and the
 * current thickness into a DashPathEffect on mDrawPaint, and every method that alters thickness,
 * sub pen or dash values calls it. During a stroke the whole path is redrawn on each move. On
 * touch up draw() builds the symmetric copies, paints them onto the original canvas and returns a
 * history item holding the dash settings used.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemDashPathList;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPentoolDashPathList;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;

import java.util.ArrayList;

/**
 *
 * 破線ペンのブラシ定義 <br>
 * BrushBallPenを継承して対応
 */
public class BrushDashPen extends BrushBallPen {

    /**
     * Icons for the sub pens; a position in this array is a sub pen index, so its length of two
     * bounds setSelectSubPenIndex() and matches the two-element dash arrays.
     */
    private final static int[] sSubPenResIds = new int[] {
        R.drawable.ic_dash1,
        R.drawable.ic_dash2,
    };
    
    /**
     * Selected sub pen: 0 gives round-capped dots, 1 gives butt-capped dashes; it indexes all four
     * dash arrays below.
     */
    private int mSelectedPenIdx = 0;
    
    /**
     * Upper thickness limit, read from a dimension resource and rounded to whole pixels; the dash
     * length and gap maxima are three times this.
     */
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    
    /**
     * Per-sub-pen values at index 0 and 1. While the matching isChanged flag is false the stored
     * value is a base that setupDash() scales by thickness; once the flag is true the value is
     * used as is.
     */
    private float[] dashLength;
    private float[] dashDistance;
    /**
     * Set to true by setDashLength()/setDashDistance() and back to false by resetSettings(); they
     * decide whether thickness scaling applies.
     */
    private boolean[] isChangedLength;
    private boolean[] isChangedDistance;    
    
    /**
     * Sets defaults for both sub pens, then a starting thickness equal to the dash sub pen's
     * default length, so the paint gets configured through updateDash().
     */
    protected BrushDashPen(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_DASH_PEN);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y90));
        // The four dash arrays have no field initializers, so arrays created while the superclass
        // constructor runs are kept once it returns, unlike mSelectedPenIdx, which its initializer
        // sets to 0 again.
        MIN_THICKNESS = 2;

        // 配列はupdateDash()で生成される
        dashLength[0] = (float) 0.1;
        // With MIN_THICKNESS 2 the dot defaults are length 0.1 and base gap 4.
        dashDistance[0] = MIN_THICKNESS * 2;

        // Dash defaults derive from the dot gap: length 3 × 4 = 12, gap 3 × 4 / 2 = 6.
        dashLength[1] = 3 * dashDistance[0];
        dashDistance[1] = 3 * dashDistance[0]/2;

        // round(12) = 12; setThickness() then calls updateDash(), which applies these values to
        // mDrawPaint.
        this.setThickness(Math.round(dashLength[1]));
    }

    /**
     * Stores both sub pens' base values and flags after the inherited properties;
     * restoreProperties() reads them back.
     */
    @Override
    public void saveProperties() {
        super.saveProperties();
        mPaletteSharedPref.saveDashPenLength(dashLength);
        mPaletteSharedPref.saveDashPenDistance(dashDistance);
        mPaletteSharedPref.saveDashPenIsChangedLendgth(isChangedLength);
        mPaletteSharedPref.saveDashPenIsChangedDistance(isChangedDistance);
    }

    /**
     * Takes a stored list only when it has exactly two entries, and keeps the current default for
     * any entry saved as -1; flags are copied as a pair. updateDash() then applies the restored
     * values for the selected sub pen.
     */
    @Override
    public void restoreProperties() {
        super.restoreProperties();
        float[] list;
        boolean[] flagList;
        boolean[] distanceFlagList;
        list = mPaletteSharedPref.readDashPenLength();
        flagList = mPaletteSharedPref.readDashPenIsChangedLength();
        if (list != null && list.length == 2) {
            if (list[0] != -1.0F)
                this.dashLength[0] = list[0];
            if (list[1] != -1.0F)
                this.dashLength[1] = list[1];
        }
        list = mPaletteSharedPref.readDashPenDistance();
        distanceFlagList = mPaletteSharedPref.readDashPenIsChangedDistance();
        if (list != null && list.length == 2) {
            if (list[0] != -1.0F)
                this.dashDistance[0] = list[0];
            if (list[1] != -1.0F)
                this.dashDistance[1] = list[1];
        }
        if (flagList != null && flagList.length == 2) {
            this.isChangedLength[0] = flagList[0];
            this.isChangedLength[1] = flagList[1];
        }
        if (distanceFlagList != null && distanceFlagList.length == 2) {
            this.isChangedDistance[0] = distanceFlagList[0];
            this.isChangedDistance[1] = distanceFlagList[1];
        }
        updateDash();
    }

    @Override
    public int getSelectedSubPenResIdx() {
        return mSelectedPenIdx;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    /**
     * Clamps out-of-range indices, e.g. -3 becomes 0 and 5 becomes 1, then reconfigures the paint
     * for the new sub pen.
     */
    @Override
    public void setSelectSubPenIndex(int index) {
        if (index < 0)  {
            index = 0;
        } else if (index >= sSubPenResIds.length) {
            index = sSubPenResIds.length - 1;
        }
        mSelectedPenIdx = index;
        updateDash();
    }

    @Override
    public int getMinThickness() {
        return MIN_THICKNESS;
    }

    @Override
    public int getMaxThickness() {
        return MAX_THICKNESS;
    }

    /**
     * Unless the user set them, dash values scale with thickness, so the paint is rebuilt on each
     * change.
     */
    @Override
    public void setThickness(int thickness) {
        super.setThickness(thickness);
        updateDash();
    }
    
    /**
     * Dots use the thickness as is; for dashes it returns the diagonal of a square with that side,
     * thickness × √2, e.g. 12 gives about 16.97.
     */
    @Override
    protected float getThicknessForPreviewPencilSize() {
        float penThickness = 0;
        
        switch (mSelectedPenIdx) {
            case 0:
                penThickness = mThickness;
                break;
            default:
                double thickness2 = Math.pow(mThickness, 2);
                penThickness = (float) Math.sqrt(thickness2 + thickness2);
                break;
        }
        
        return penThickness;
    }
    
    /**
     * Nothing is drawn on touch down; onTouchMoveBrush() redraws the whole path from the first
     * move.
     */
    @Override
    protected boolean onTouchDownBrush(BitmapCanvas originalCanvas, BitmapCanvas tempCanvas,
            float x, float y) {
        // nop
        return true;
    }
    
    
    /**
     * In normal mode it redraws the entire path so far rather than only the new segment, because
     * each drawPath() starts the dash pattern at phase 0 and drawing piece by piece would restart
     * the pattern at every segment. Figure modes return false and draw nothing here.
     */
    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas originalCanvas,
            BitmapCanvas tempCanvas, SavedPathV2 originalPath, float x, float y,
            float preX, float preY) {

        boolean result = false;
        switch (getDrawMode()) {
            case DRAW_NORMAL:
                // キャンバスは、消しゴムモードならオリジナル、通常モードなら作業用、
                BitmapCanvas canvas = isEraserMode()? originalCanvas : tempCanvas;
                
                // Bounds of the whole path so far; reDrawOriginal() uses them to restore that area
                // before the redraw.
                originalPath.computeBounds(mSegmentBounds, true);
                if (isEraserMode()) {
                    // Erasing goes straight onto the original, so the area under the path is first
                    // rebuilt from the temp canvas bitmap; in normal mode the temp canvas is just
                    // cleared.
                    reDrawOriginal(originalCanvas, tempCanvas.getBitmap());
                } else {
                    tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
                // Type 0 draws without building a history item.
                this.draw(canvas, originalPath, mSegmentBounds, mBoundsPadding, 0, true, false);
                result = true;
                
                break;
            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_OVAL:
            case DRAW_FIGURE_RECT:
                result = false;
                break;
        }
        
        return result;
    }


    /**
     * Picks the path to commit: the buffered stroke in normal mode or originalPath for line, oval
     * and rect figures. It then clears the temp canvas and, if the path has width or height, draws
     * it onto the original with type 1 and returns the resulting history item; a single-point path
     * or any other mode yields null.
     */
    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas originalCanvas, BitmapCanvas tempCanvas,
            SavedPathV2 bufferPath, SavedPathV2 originalPath, float x, float y, float preX, float preY, boolean isSymmetry,boolean isTransferXOR) {

        SavedPathV2 drawnPath = null;
        switch (getDrawMode()) {
            case DRAW_NORMAL:
                drawnPath = bufferPath;
                // In eraser mode the final stroke is painted here after restoring the area; the
                // later draw() call then skips painting and only builds the history item.
                if (isEraserMode()) {
                    // 軌跡全体を既存の内容に書き込む
                    bufferPath.computeBounds(mSegmentBounds, true);
                    reDrawOriginal(originalCanvas, tempCanvas.getBitmap());
                    this.draw(originalCanvas, bufferPath, mSegmentBounds, mBoundsPadding, 0, true, false);
                }
                break;
            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_OVAL:
            case DRAW_FIGURE_RECT:
                drawnPath = originalPath;
                break;
        }
        // Clears any transfer mode left on the paint when not erasing; in eraser mode the paint's
        // xfermode is kept.
        if(!isEraserMode()){
            mDrawPaint.setXfermode(null);
        }

        // 作業用キャンバスを初期化
        tempCanvas.setEnable(true);
        StackItem item = null;
        if (drawnPath != null) {
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // 全体のBounds
            RectF totalBounds = new RectF();
            drawnPath.computeBounds(totalBounds, true);
            // Either extent is enough, so a straight horizontal or vertical line, with zero height
            // or width, still counts.
            if (totalBounds.left != totalBounds.right
                    || totalBounds.top != totalBounds.bottom) {
                // Stroke alpha is applied only for this final draw and reset to 255 right after,
                // so later drawing uses full alpha.
                mDrawPaint.setAlpha(mAlpha);
                // transferXOR is false only for a normal-mode erase, which was already painted
                // above.
                item = draw(originalCanvas, drawnPath, totalBounds, mBoundsPadding, 1, 
                        getDrawMode() == Palette.DRAW_MODE.DRAW_NORMAL && isEraserMode()?false:true, isTransferXOR);
                mDrawPaint.setAlpha(255);
            }
        }
        return item;
    }


    /**
     * Slider limits: dots may go down to 0.1 and dashes to 1; both reach at most 3 ×
     * MAX_THICKNESS.
     */
    public float getMinDashLength() {
        return (mSelectedPenIdx == 0) ? 0.1f : 1f;
    }

    public float getMaxDashLength() {
        return  3 * MAX_THICKNESS;
    }

    /**
     * A base gap of 0 still spaces dots, because getDashDistance() and setupDash() add the
     * thickness for them.
     */
    public float getMinDashDistance() {
        return (mSelectedPenIdx == 0) ? 0 : MIN_THICKNESS;// 間隔
    }

    public float getMaxDashDistance() {
        return 3 * MAX_THICKNESS;
    }
    
    /**
     * Returns the effective length the paint uses, mirroring setupDash(): dots use the stored
     * value as is; for dashes an unchanged default is scaled by thickness / (4 × MIN_THICKNESS),
     * e.g. 12 × 12 / 8 = 18 at thickness 12.
     */
    public float getDashLength() {
        float rta = 0;
        switch (mSelectedPenIdx) {
            case 0:
                rta = dashLength[mSelectedPenIdx];
                break;
            case 1:
                if (isChangedLength[mSelectedPenIdx]) {
                    rta = dashLength[mSelectedPenIdx];
                } else {
                    rta = dashLength[mSelectedPenIdx]*(mThickness/(4*(float)MIN_THICKNESS));
                }
                break;
        }
        return rta;
    }

    /**
     * Stores an absolute length for the selected sub pen and marks it changed, so thickness no
     * longer scales it.
     */
    public void setDashLength(float length) {
        dashLength[mSelectedPenIdx] = length;
        isChangedLength[mSelectedPenIdx] = true;
        updateDash();
    }

    /**
     * Effective gap, as in setupDash(): for dots an unchanged base is scaled by thickness / (2 ×
     * MIN_THICKNESS) and the thickness is added, e.g. 4 × 12 / 4 + 12 = 24; for dashes an
     * unchanged base is scaled by thickness / (4 × MIN_THICKNESS), e.g. 6 × 12 / 8 = 9.
     */
    public float getDashDistance() {
        float rta = 0;
        switch (mSelectedPenIdx) {
            case 0:
                if (isChangedDistance[mSelectedPenIdx]) {
                    rta = dashDistance[mSelectedPenIdx] + mThickness;
                } else {
                    rta = dashDistance[mSelectedPenIdx]*(mThickness/(2*(float)MIN_THICKNESS)) + mThickness;
                }
                break;
            case 1:
                if (isChangedDistance[mSelectedPenIdx]) {
                    rta = dashDistance[mSelectedPenIdx];
                } else {
                    rta = dashDistance[mSelectedPenIdx]*(mThickness/(4*(float)MIN_THICKNESS));
                }
                break;
        }
        return rta;
    }

    /**
     * The value becomes absolute, but for dots the thickness is still added to it when the pattern
     * is built.
     */
    public void setDashDistance(float distance) {
        dashDistance[mSelectedPenIdx] = distance;
        isChangedDistance[mSelectedPenIdx] = true;
        updateDash();
    }

    /**
     * Restores only the selected sub pen's defaults, the same values the constructor sets, and
     * clears its flags so thickness scaling applies again.
     */
    public void resetSettings() {
        float def_mThickness = 2 * MIN_THICKNESS;
        if(mSelectedPenIdx == 0){
            dashLength[0] = (float) 0.1;
            dashDistance[0] = def_mThickness;
            isChangedLength[0] = false;
            isChangedDistance[0] = false;
        }else{
            dashLength[1] = 3 * def_mThickness;
            dashDistance[1] = 3 * def_mThickness/2;
            isChangedLength[1] = false;
            isChangedDistance[1] = false;
        }
         updateDash();
    }

    /**
     * Allocates the arrays on first use, then passes the selected sub pen's base values, the
     * thickness and its flags to setupDash(), which sets the cap and dash effect on mDrawPaint.
     */
    private void updateDash() {
        // Only dashLength is checked, because all four arrays are created together in this block
        // and nowhere else.
        if(dashLength == null){
            dashLength = new float[]{(float) 0.1,0};
            dashDistance = new float[]{0,0};
            isChangedLength = new boolean[]{false,false};
            isChangedDistance = new boolean[]{false,false};
        }
        float length = dashLength[mSelectedPenIdx];
        float distance = dashDistance[mSelectedPenIdx];
        float thickness = (float)mThickness;
        float min_thickness = (float)MIN_THICKNESS;
        BrushDashPen.setupDash(mSelectedPenIdx,length,distance,thickness,min_thickness,isChangedLength[mSelectedPenIdx],isChangedDistance[mSelectedPenIdx],mDrawPaint);

    }
    
    // type: 0=描画のみ, 1=履歴データを返す, 2=ペンツールの履歴データを返す
    @Override
    protected StackItem draw(BitmapCanvas canvas, Path path, RectF firstBounds, int boundsPadding,
            int type, boolean transferXOR, boolean isTransferXOR) {
        
        // 描画範囲
        int left = Math.round(firstBounds.left) - boundsPadding;
        // Pads firstBounds by boundsPadding into mBoundsToInvalidate, builds one transformed path
        // copy per symmetric position, paints all copies together when transferXOR is set and, for
        // type 1 or 2, wraps them in a history item.
        int top = Math.round(firstBounds.top) - boundsPadding;
        int right = Math.round(firstBounds.right) + boundsPadding;
        int bottom = Math.round(firstBounds.bottom) + boundsPadding;
        mBoundsToInvalidate.set(left, top, right, bottom);
        
        // Symmetry applies only if the brush supports it; without a cursor numClipAxis stays 0 and
        // the do-while below runs once.
        SymmetricalCursor symmetrical = isSupportSymmetric() ?
                (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY)
                : null;
        // クリッピングされる軸の数
        int symmetricalCount = 0;
        // 回転モード(Falseの場合はミラーモード)
        boolean isRotateMode = false;
        // 繰り返しの最終インデックス（回転モードの場合は軸数の2倍）
        int numClipAxis = 0;
        // Rotate mode with n axes makes 2n copies, each turned 180/n degrees further; mirror mode
        // runs n passes, each adding a plain and a mirrored copy and turning 360/n. With n = 3,
        // rotate mode gives 6 copies 60° apart and mirror mode 3 plus 3 mirrored.
        if (symmetrical != null) {
            symmetricalCount = symmetrical.getLineCount();
            isRotateMode = symmetrical.isRotateMode();
            // 回転モードは180度/軸数ずつ回転するので回数を２倍にする
            numClipAxis = (isRotateMode ? 2 : 1) * symmetricalCount - 1;
        }
        
        // The reused matrix is reset to identity, so the first copy is the untransformed path.
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }
        RectF bounds = new RectF();
        ArrayList<Path> paths = new ArrayList<>();
        int i = 0;
        // Each copy is a new path transformed by the current matrix, so the caller's path stays
        // unchanged. Types 0 and 1 cast the path to SavedPathV2 and type 2 to PenToolSavedPath, so
        // the path must be of that class.
        do {
            // 折り返しモードは個々にパスのコビーが必要
            canvas.save();
            canvas.concat(mTmpMatrix);
            if (type == 0 || type == 1) {
                SavedPathV2 tmpPath = new SavedPathV2((SavedPathV2)path);
                tmpPath.transform(mTmpMatrix);
                paths.add(tmpPath);
            } else if(type == 2){
            	PenToolSavedPath tmpPath = new PenToolSavedPath((PenToolSavedPath)path);
                tmpPath.transform(mTmpMatrix);
                paths.add(tmpPath);
            }
            if (symmetrical != null) {
                float[] center = symmetrical.getCenterPoints();
                if (isRotateMode) {
                    // マトリックスを指定角度分回転する
                    float unit = 180.0f / symmetricalCount;
                    mTmpMatrix.postRotate(unit, center[0], center[1]);
                    bounds.set(left, top, right, bottom);
                } else {
                    // カーソル軸上で反転、回転
                    bounds.set(left, top, right, bottom);
                    // Flipping horizontally about the centre and then rotating by twice the cursor
                    // angle reflects across an axis through the centre; preConcat applies the
                    // current rotation before that reflection.
                    RectF tmp2 = new RectF(bounds);
                    Matrix tmp1 = new Matrix();
                    tmp1.postScale(-1, 1, center[0], center[1]);
                    float rotate = 2 * symmetrical.getRotateAngle();
                    tmp1.postRotate(rotate, center[0], center[1]);
                    tmp1.mapRect(tmp2);
                    bounds.union(tmp2);
                    tmp1.preConcat(mTmpMatrix);
                    if (type == 0 || type == 1) {
                        SavedPathV2 tmpPath = new SavedPathV2((SavedPathV2)path);
                        tmpPath.transform(tmp1);
                        paths.add(tmpPath);
                    } else if(type == 2){
                        PenToolSavedPath tmpPath = new PenToolSavedPath((PenToolSavedPath)path);
                        tmpPath.transform(tmp1);
                        paths.add(tmpPath);
                    }
                    // マトリックスを指定角度分回転する
                    float unit = 360.0f / symmetricalCount;
                    mTmpMatrix.postRotate(unit, center[0], center[1]);
                }
                // Maps with the matrix already advanced for the next pass, so each pass adds the
                // area of the following step; the steps add up to a full turn.
                mTmpMatrix.mapRect(bounds);
            }
            canvas.restore();
            mBoundsToInvalidate.union(Math.round(bounds.left), Math.round(bounds.top),
                    Math.round(bounds.right), Math.round(bounds.bottom));
        } while (i++ < numClipAxis);
        
        // All copies are merged into one Path and painted in a single drawPath() call.
        if (!paths.isEmpty()) {
            Path tmpPath = new Path();
            for (Path p : paths) {
                tmpPath.addPath(p);
            }
            // With transferXOR false nothing is painted. Outside eraser mode with isTransferXOR
            // set, SRC_ATOP keeps the stroke only where the canvas already has pixels, and the
            // xfermode is removed right after.
            if (transferXOR) {
                if(!isEraserMode() && isTransferXOR) {
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPath(tmpPath , mDrawPaint);
                    mDrawPaint.setXfermode(null);
                } else {
                    // 消しゴムモードの場合はXfermodeをセットしていないので、そのまま描画
                    canvas.drawPath(tmpPath , mDrawPaint);
                }
            }
            
            // 描画後Add
            if (type == 1) {
                // 履歴データ
                mBoundsToAddHistory.set(mBoundsToInvalidate);
                // Stores the copied paths, the bounds, colour, alpha, modes and the selected sub
                // pen's raw base values and flags, the same inputs setupDash() takes, rather than
                // the scaled values.
                return new StackItemDashPathList(mContext, paths, mBoundsToAddHistory, mThickness,
                        mColor, mAlpha, isEraserMode(),isTransferXOR, mSelectedPenIdx, dashLength[mSelectedPenIdx],
                        dashDistance[mSelectedPenIdx],isChangedLength[mSelectedPenIdx], isChangedDistance[mSelectedPenIdx],mBrushType);
            } else if (type == 2) {
                // 履歴データ
                mBoundsToAddHistory.set(mBoundsToInvalidate);
                // Same data for pen-tool paths (type 2).
                return new StackItemPentoolDashPathList(mContext, paths, mBoundsToAddHistory, mThickness,
                        mColor, mAlpha, isEraserMode(),isTransferXOR, mSelectedPenIdx, dashLength[mSelectedPenIdx],
                        dashDistance[mSelectedPenIdx],isChangedLength[mSelectedPenIdx], isChangedDistance[mSelectedPenIdx],mBrushType);
            }
        }
        // Reached for type 0, and for any other type, which adds no path copies.
        return null;
    }
    
    /**
     * Static and driven only by its arguments, so it can configure any Paint. Index 0 sets round
     * caps and, unless changed, scales the gap by thickness / (2 × min_thickness); index 1 sets
     * butt caps and, unless changed, scales length and gap by thickness / (4 × min_thickness). Any
     * other index returns before touching cap or effect. Example: dots at thickness 12, base gap
     * 4, min 2 give {0.1, 24}.
     */
    public static void setupDash(int mSelectedPenIdx ,float length,float distance,float thickness,float min_thickness,boolean isChangedLength,boolean isChangedDistance,Paint dpaint){
        switch (mSelectedPenIdx) {
            case 0:
                dpaint.setStrokeCap(Paint.Cap.ROUND);
                if (!isChangedDistance) {
                    distance *= thickness/(2*min_thickness);
                }
                // Round caps extend each 0.1-long dot by half the thickness on both sides, so
                // adding the thickness keeps the visible space close to the scaled gap, about 12
                // px in the example.
                distance += thickness;
                break;
            case 1:
                dpaint.setStrokeCap(Paint.Cap.BUTT);
                if (!isChangedLength) {
                    length *= thickness/(4*min_thickness);
                }
                if (!isChangedDistance) {
                    distance *= thickness/(4*min_thickness);
                }
                break;
            default:
                return;
        }
        
        // Phase 0 makes each drawn path begin with a dash or dot at its first point.
        dpaint.setPathEffect(new DashPathEffect(new float[] { length, distance }, 0));

    }

    /**
     * 新しく描画されたパスを基に
     * 既存のオリジナルのパスを再描画する
     */
    private void reDrawOriginal(Canvas canvas, Bitmap targetBitmap) {
        // For each symmetric copy it fills the affected rectangle with mDrawPaint in FILL style,
        // then copies the same rectangle back from targetBitmap; the caller's style is restored at
        // the end.
        Paint.Style beforeStyle = mDrawPaint.getStyle();
        mDrawPaint.setStyle(Paint.Style.FILL);
        
        SymmetricalCursor symmetric = (SymmetricalCursor)CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        
        // Starts at identity for the unmoved segment and advances like draw(): 180/n per pass for
        // 2n passes in rotate mode, 360/n per pass for n passes in mirror mode.
        Matrix matrix = new Matrix(); // スタートはUnit Matrix
        int currentIndex = 0;
        while (true) {
            // 描画済み線分に対し透明な四角を描く
            RectF buffTmpRect = new RectF(mSegmentBounds);
            // mSegmentBounds must already hold the current path's bounds; both callers compute
            // them right before calling.
            matrix.mapRect(buffTmpRect);
            mBoundsToInvalidate.set(Math.round(buffTmpRect.left) - mBoundsPadding,
                    Math.round(buffTmpRect.top) - mBoundsPadding,
                    Math.round(buffTmpRect.right) + mBoundsPadding,
                    Math.round(buffTmpRect.bottom) + mBoundsPadding);
            
            canvas.drawRect(mBoundsToInvalidate, mDrawPaint);
            // 保存しておいた状態から、該当する範囲を上書して、線を再描画
            canvas.drawBitmap(targetBitmap, mBoundsToInvalidate, mBoundsToInvalidate, null);
            
            // カーソルを考慮して、移動
            if (symmetric != null) {
                float[] symmetricCenters = symmetric.getCenterPoints();
                if (symmetric.isRotateMode()) {
                    matrix.postRotate(180f / symmetric.getLineCount(),
                            symmetricCenters[0],
                            symmetricCenters[1]);
                } else {
                    // A copy, so the flip affects only this rectangle while matrix keeps
                    // accumulating rotations.
                    Matrix tmpMainMatrix = new Matrix(matrix);
                    tmpMainMatrix.postScale(-1, 1,
                            symmetricCenters[0],
                            symmetricCenters[1]);
                    float rotate = 2 * symmetric.getRotateAngle();
                    tmpMainMatrix.postRotate(rotate,
                            symmetricCenters[0],
                            symmetricCenters[1]);
                    
                    buffTmpRect.set(mSegmentBounds);
                    tmpMainMatrix.mapRect(buffTmpRect);
                    mBoundsToInvalidate.set(Math.round(buffTmpRect.left) - mBoundsPadding,
                            Math.round(buffTmpRect.top) - mBoundsPadding,
                            Math.round(buffTmpRect.right) + mBoundsPadding,
                            Math.round(buffTmpRect.bottom) + mBoundsPadding);
                    canvas.drawRect(mBoundsToInvalidate, mDrawPaint);
                    
                    // 保存しておいた状態から、該当する範囲を上書して、線を再描画
                    canvas.drawBitmap(targetBitmap, mBoundsToInvalidate, mBoundsToInvalidate, null);
                    matrix.postRotate(360f / symmetric.getLineCount(),
                            symmetricCenters[0],
                            symmetricCenters[1]);
                }
            }
            
            // カーソルがなければループを抜ける
            if (symmetric == null) {
                break;
            }
            
            // 回転モードの場合は回数を2倍
            if (currentIndex >= symmetric.getLineCount() * (symmetric.isRotateMode() ? 2 : 1) - 1) {
                break;
            }
            
            // currentIndex counts finished passes; with n lines the loop ends after 2n passes in
            // rotate mode or n in mirror mode, e.g. n = 4 in rotate mode runs indices 0 to 7.
            currentIndex++;
        }
        
        mDrawPaint.setStyle(beforeStyle);
    }
    
    @Override
    public int getSubPenText() {
        return R.string.sub_type;
    }
    
    @Override
    public boolean isSupportSubPen() {
        return true;
    }

}
