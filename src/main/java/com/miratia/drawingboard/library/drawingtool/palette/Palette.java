/*
 * Keeps one process-wide palette that builds drawing brushes on demand, caches one brush per brush
 * type, and tracks which brush is currently selected. getBrush is the only place brushes are
 * created, and selectBrush reaches brushes through it. The cache lives until release tears the
 * palette down. When SettingEnvironment.IS_SAVE_PALETTE is set, each new brush restores its stored
 * settings, and selecting or saving writes the current type's name under
 * PREF_KEY_CURRENT_BRUSH_TYPE. clearProperties resets cached brushes and several shared drawing
 * keys whether or not that flag is set.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.util.SparseArray;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;

/**
 * palette class
 */
public class Palette {
    /**
     * Null until the first getInstance and again after release, so the next getInstance builds a
     * fresh palette with an empty cache.
     */
    private static Palette sPalette = null;

    /**
     * Holds the application context when one is available, so the static instance keeps no
     * reference to a shorter-lived Activity context.
     */
    private Context mContext = null;
    // 브러쉬 리스트
    private SparseArray<AbstractBrush> mBrushList = null;

    // 현재 선택된 브러쉬
    private AbstractBrush mCurrentBrush = null;

    // 그리기 모드
    public enum DRAW_MODE
    {
        DRAW_NORMAL,
        DRAW_FIGURE_LINE,
        DRAW_FIGURE_RECT,
        DRAW_FIGURE_OVAL,
        DRAW_FIGURE_CIRCLE
    }

    // 브러쉬 타입
    public enum BRUSH_TYPE
    {
        /**
         * Each constant carries the drawable returned by getIconResId. TYPE_NONE, TYPE_BITMAP,
         * TYPE_ERASER and TYPE_ERASER_FILL store -1 instead. Some pairs share a drawable:
         * calligraphy and its velocity variant, both air brushes, and linear rainbow and smudge.
         * The constant names are persisted, both as the current brush type and in each
         * PaletteSharedPreferences file name, so renaming a constant loses its saved settings; the
         * ordinal is used only as an in-memory key.
         */
        TYPE_NONE(-1),
        TYPE_BALLPEN(R.drawable.selector_drawable_btn_normal_pen),
        TYPE_BALLPEN_FILL(R.drawable.selector_drawable_btn_normal_pen_fill),
        TYPE_PENCIL(R.drawable.selector_drawable_btn_pencil),
        TYPE_PAINT_BRUSH(R.drawable.selector_drawable_btn_paint_brush_pen),
        TYPE_PAINT_HIGHLIGHTER(R.drawable.selector_drawable_btn_highlighter_brush_pen),
        TYPE_CALLIGRAPHY(R.drawable.selector_drawable_btn_calligraphy_pen),
        TYPE_CALLIGRAPHY_VELOCITY(R.drawable.selector_drawable_btn_calligraphy_pen),
        TYPE_AIR_BRUSH(R.drawable.selector_drawable_btn_air_brush),
        TYPE_FILL_COLOR(R.drawable.selector_drawable_btn_fill_color),
        TYPE_BITMAP(-1),
        TYPE_GRADIENT(R.drawable.selector_drawable_btn_gradient),
        TYPE_RAINBOW(R.drawable.selector_drawable_btn_rainbow),
        TYPE_NEON(R.drawable.selector_drawable_btn_neon),
        TYPE_AIR_BRUSH_V2(R.drawable.selector_drawable_btn_air_brush),
        TYPE_ERASER(-1),
        TYPE_GALAXY(R.drawable.selector_drawable_btn_galaxy),
        TYPE_ERASER_FILL(-1),
        TYPE_STAMP(R.drawable.selector_drawable_btn_stamp),
        TYPE_WATERCOLOR(R.drawable.selector_drawable_btn_watercolor),
        TYPE_BALLPEN_BLUR(R.drawable.selector_drawable_btn_blur),
        TYPE_BALLPEN_OUTLINE(R.drawable.selector_drawable_btn_outline),
        TYPE_LINEAR_RAINBOW(R.drawable.selector_drawable_btn_linear_rainbow),
        TYPE_MOSAIC(R.drawable.selector_drawable_btn_mosaic),
        TYPE_BLUR(R.drawable.selector_drawable_btn_blur2),
        TYPE_DASH_PEN(R.drawable.selector_drawable_btn_dash),
        TYPE_SMUDGE(R.drawable.selector_drawable_btn_linear_rainbow),
        TYPE_NEIGHBOR(R.drawable.selector_drawable_btn_neighbor),
        TYPE_FOUNTAIN_PEN(R.drawable.selector_drawable_btn_fountain_pen);

        /**
         * A drawable resource id, or -1 for types given none, so check for -1 before loading it.
         */
        private final int iconResId;

        BRUSH_TYPE(int iconResId) {
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return this.iconResId;
        }
    }

    /**
     * Falls back to the given context only if getApplicationContext returns null.
     */
    private Palette(Context context) {
        mContext = context.getApplicationContext();

        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * The context matters only on the first call, or the first call after release; later calls
     * ignore it and return the existing instance.
     */
    public static Palette getInstance(Context context) {
        if (sPalette == null) {
            sPalette = new Palette(context);
        }

        return sPalette;
    }

    /**
     * Releases every cached brush, then drops the cache and the singleton reference so that the
     * next getInstance starts over. A second call skips the loop because mBrushList is already
     * null.
     */
    public void release() {
        if (mBrushList != null) {
            for (int index = 0; index < mBrushList.size(); index++) {
                int key = mBrushList.keyAt(index);
                AbstractBrush current = mBrushList.get(key);
                current.release();
            }
            mBrushList.clear();
        }
        mBrushList = null;
        sPalette = null;
    }

    /**
     * Returns the cached brush for the type, or builds one lazily; the cache itself is created on
     * the first call. The key is the enum ordinal: TYPE_NONE is 0 and TYPE_BALLPEN is 1, so
     * TYPE_PENCIL is stored under key 3. TYPE_NONE has no case, so it returns null and nothing is
     * cached.
     */
    public AbstractBrush getBrush(BRUSH_TYPE type) {
        if (mBrushList == null) {
            mBrushList = new SparseArray<AbstractBrush>();
        }

        AbstractBrush brush = mBrushList.get(type.ordinal());
        if (brush != null) {
            return brush;
        }

        // Only TYPE_BALLPEN, TYPE_PAINT_BRUSH and TYPE_ERASER pass their type to the constructor;
        // the other brushes take only the context.
        switch (type) {
            case TYPE_BALLPEN:
                brush = new BrushBallPen(mContext, type);
                break;

            case TYPE_BALLPEN_FILL:
                brush = new BrushBallPenFill(mContext);
                break;

            case TYPE_PENCIL:
                brush = new BrushPencil(mContext);
                break;

            case TYPE_PAINT_BRUSH:
                brush = new BrushPaint(mContext, type);
                break;

            case TYPE_PAINT_HIGHLIGHTER:
                brush = new BrushHighlighter(mContext);
                break;

            case TYPE_CALLIGRAPHY:
                brush = new BrushCalligraphy(mContext);
                break;

            case TYPE_CALLIGRAPHY_VELOCITY:
                brush = new BrushCalligraphyVelocity(mContext);
                break;

            case TYPE_AIR_BRUSH:
                brush = new BrushAir(mContext);
                break;

            case TYPE_FILL_COLOR:
                brush = new BrushFillColor(mContext);
                break;

            case TYPE_BITMAP:
                brush = new BrushBitmap(mContext);
                break;

            case TYPE_GRADIENT:
                brush = new BrushGradient(mContext);
                break;

            case TYPE_RAINBOW:
                brush = new BrushRainbow(mContext);
                break;

            case TYPE_NEON:
                brush = new BrushNeon(mContext);
                break;

            case TYPE_AIR_BRUSH_V2:
                brush = new BrushAirV2(mContext);
                break;

            case TYPE_ERASER:
                brush = new BrushEraser(mContext, type);
                break;

            case TYPE_GALAXY:
                brush = new BrushGalaxy(mContext);
                break;

            case TYPE_ERASER_FILL:
                brush = new BrushEraserFill(mContext);
                break;

		    case TYPE_STAMP:
                brush = new BrushStamp(mContext);
                break;
                
            case TYPE_WATERCOLOR:
                brush = new BrushWatercolor(mContext);
                break;

            case TYPE_BALLPEN_BLUR:
                brush = new BrushBallPenBlur(mContext);
                break;

            case TYPE_BALLPEN_OUTLINE:
                brush = new BrushBallPenOutLine(mContext);
                break;

            case TYPE_LINEAR_RAINBOW:
                brush = new BrushLinearRainbow(mContext);
                break;

            case TYPE_MOSAIC:
                brush = new BrushMosaic(mContext);
                break;

            case TYPE_BLUR:
                brush = new BrushBlur(mContext);
                break;

            case TYPE_SMUDGE:
                brush = new BrushSmudge(mContext);
                break;

            case TYPE_DASH_PEN:
                brush = new BrushDashPen(mContext);
                break;

            case TYPE_NEIGHBOR:
                brush = new BrushNeighbor(mContext);
                break;

            case TYPE_FOUNTAIN_PEN:
                brush = new BrushFountainPen(mContext);
                break;

        }

        // Stored settings are restored once, when the brush is created; a brush returned from the
        // cache earlier does not re-read them. Only non-null brushes are cached, so an unhandled
        // type goes through the switch again on every call.
        if (brush != null) {
            if(SettingEnvironment.IS_SAVE_PALETTE)
            {
                brush.restoreProperties();
            }
            mBrushList.put(type.ordinal(), brush);
        }

        return brush;
    }

    /**
     * The outgoing brush is released only when the type changes, so reselecting the same type
     * leaves it untouched. The released object stays in the cache, and a later selection of its
     * type gets that same instance back from getBrush. With IS_SAVE_PALETTE set, the type name is
     * saved even when getBrush returned null.
     */
    public AbstractBrush selectBrush(BRUSH_TYPE type) {
        if(mCurrentBrush != null && mCurrentBrush.mBrushType != type)
        {
            mCurrentBrush.release();
        }

        mCurrentBrush = getBrush(type);
        if(SettingEnvironment.IS_SAVE_PALETTE) SharedPreferencesManager.getsInstance(mContext).setStringValue("PREF_KEY_CURRENT_BRUSH_TYPE", type.name());
        return mCurrentBrush;
    }

    public AbstractBrush selectedBrush() {
        return mCurrentBrush;
    }

    /**
     * Does nothing unless IS_SAVE_PALETTE is set. Only brushes already built in this palette save
     * their settings, and then the selected brush's type name is written again.
     */
    public void saveProperties()
    {
        if(SettingEnvironment.IS_SAVE_PALETTE)
        {
            if(mBrushList != null) {
                for (int i = 0; i < mBrushList.size(); i++) {
                    int key = mBrushList.keyAt(i);
                    mBrushList.get(key).saveProperties();
                }
            }

            if(mCurrentBrush != null)
            {
                SharedPreferencesManager.getsInstance(mContext).setStringValue("PREF_KEY_CURRENT_BRUSH_TYPE", mCurrentBrush.getBrushType().name());
            }
        }
    }

    /**
     * Unlike saveProperties, this runs whether or not IS_SAVE_PALETTE is set. Only cached brushes
     * clear their own settings; types never built in this palette keep what they stored. Both
     * eraser flags are then set to false, and the draw mode and current brush type are set to
     * null.
     */
    public void clearProperties()
    {
        if(mBrushList != null) {
            for (int i = 0; i < mBrushList.size(); i++) {
                int key = mBrushList.keyAt(i);
                mBrushList.get(key).clearProperties();
            }
        }
        SharedPreferencesManager.getsInstance(mContext).setBooleanValue("PREF_KEY_BRUSH_IS_ERASER_MODE", false);
        SharedPreferencesManager.getsInstance(mContext).setStringValue("PREF_KEY_BRUSH_DRAW_MODE", null);
        SharedPreferencesManager.getsInstance(mContext).setStringValue("PREF_KEY_CURRENT_BRUSH_TYPE", null);
        SharedPreferencesManager.getsInstance(mContext).setBooleanValue("PREF_KEY_TOGGLE_ERASER_MODE", false);
    }
}
