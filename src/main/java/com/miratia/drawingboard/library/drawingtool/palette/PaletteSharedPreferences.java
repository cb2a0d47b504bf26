/*
 * Stores the settings of one brush type in its own Android SharedPreferences file, named after the
 * brush type constant plus "_pref_env". Each setting has a save method that puts the value and
 * commits at once, and a read method that returns the stored value or a fallback, in most cases
 * supplied by the caller. Values with no native SharedPreferences type are kept as text: doubles
 * through String.valueOf, and the two-element dash pen arrays as comma-joined strings that are
 * parsed back on read. One Editor, created in the constructor, is reused by every save method and
 * by clear.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.content.SharedPreferences;

public class PaletteSharedPreferences {
    /**
     * Every brush type's file uses these same key names without collision, because each type has
     * its own file.
     */
    private static final String PREF_KEY_THICKNESS = "PREF_KEY_THICKNESS";
    private static final String PREF_KEY_COLOR = "PREF_KEY_COLOR";
    private static final String PREF_KEY_ALPHA = "PREF_KEY_ALPHA";
    private static final String PREF_KEY_SUB_PEN_INDEX = "PREF_KEY_SUB_PEN_INDEX";
    private static final String PREF_KEY_GRADIENT_START_COLOR = "PREF_KEY_GRADIENT_START_COLOR";
    private static final String PREF_KEY_GRADIENT_END_COLOR = "PREF_KEY_GRADIENT_END_COLOR";
    private static final String PREF_KEY_AIR_BRUSH_POINT_SIZE_LEVEL = "PREF_KEY_AIR_BRUSH_POINT_SIZE_LEVEL";
    /**
     * The stored key text is "PREF_KEY_GALAXY_STAR_SIZE", not the constant's name, and values
     * already saved depend on that text.
     */
    private static final String PREF_KEY_GALAXY_STAR_SIZE_LEVEL = "PREF_KEY_GALAXY_STAR_SIZE";
    private static final String PREF_KEY_STAMP_DRAW_WITH_DEGREE = "PREF_KEY_STAMP_DRAW_WITH_DEGREE";
    private static final String PREF_KEY_BALL_PEN_OUTLINE_COLOR = "PREF_KEY_BALL_PEN_OUTLINE_COLOR";
    private static final String PREF_KEY_BALL_PEN_OUTLINE_THICKNESS = "PREF_KEY_BALL_PEN_OUTLINE_THICKNESS";
    private static final String PREF_KEY_BLUR_SIZE = "PREF_KEY_BLUR_SIZE";
    private static final String PREF_KEY_GRADIENT_LINEAR_MODE = "PREF_KEY_GRADIENT_LINEAR_MODE";
    private static final String PREF_KEY_CALLIGRAPHY_RESPONSIVENESS_LEVEL = "PREF_KEY_CALLIGRAPHY_RESPONSIVENESS_LEVEL";
    private static final String PREF_KEY_LINEAR_RAINBOW_DISTANCE = "PREF_KEY_LINEAR_RAINBOW_DISTANCE";
    private static final String PREF_KEY_MOSAIC_SIZE = "PREF_KEY_MOSAIC_SIZE";
    private static final String PREF_KEY_GRADIENT_COVERAGE = "PREF_KEY_GRADIENT_COVERAGE";
    private static final String PREF_KEY_DASH_PEN_LENGTH = "PREF_KEY_DASH_PEN_LENGTH";
    private static final String PREF_KEY_DASH_PEN_DISTANCE = "PREF_KEY_DASH_PEN_DISTANCE";
    private static final String PREF_KEY_DASH_PEN_IS_CHANGED_LENGTH = "PREF_KEY_DASH_PEN_IS_CHANGED_LENGTH";
    private static final String PREF_KEY_DASH_PEN_IS_CHANGED_DISTANCE = "PREF_KEY_DASH_PEN_IS_CHANGED_DISTANCE";
    private static final String PREF_KEY_FILL_COLOR_WEIGHT = "PREF_KEY_FILL_COLOR_WEIGHT";
    private static final String PREF_KEY_CUSTOM_BRUSH_FILE_PATH = "PREF_KEY_CUSTOM_BRUSH_FILE_PATH";
    private static final String PREF_KEY_CUSTOM_BRUSH_POSITION = "PREF_KEY_CUSTOM_BRUSH_POSITION";

    /**
     * Reads go through mSharedPref directly; each save puts into mEditor and commits in the same
     * method, so no change waits for a later call.
     */
    private final SharedPreferences mSharedPref;
    private final SharedPreferences.Editor mEditor;


    /**
     * The file name comes from the constant's name, so TYPE_PENCIL uses "TYPE_PENCIL_pref_env" and
     * each brush type's settings stay apart. MODE_PRIVATE keeps the file to this app. The apply
     * right after edit has no pending changes to write.
     */
    public PaletteSharedPreferences(Context context, Palette.BRUSH_TYPE brush_type){
        mSharedPref = context.getSharedPreferences(brush_type.name() + "_pref_env", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
        mEditor.apply();
    }

    /**
     * Removes every key in this brush type's file only, leaving other types' files untouched;
     * afterwards every read returns its fallback.
     */
    public void clear(){
        mEditor.clear();
        mEditor.commit();
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored here,
     * as it is in every save method in this class.
     */
    public void saveThickness(float thickness) {
        mEditor.putFloat(PREF_KEY_THICKNESS, thickness);
        mEditor.commit();
    }

    /**
     * defaultThickness comes back only when nothing is stored under the key.
     */
    public float readThickness(float defaultThickness) {
        float thickness = mSharedPref.getFloat(PREF_KEY_THICKNESS, defaultThickness);
        return thickness;
    }


    public void saveColor(int color) {
        mEditor.putInt(PREF_KEY_COLOR, color);
        mEditor.commit();
    }

    public int readColor(int color) {
        int _color = mSharedPref.getInt(PREF_KEY_COLOR, color);
        return _color;
    }

    /**
     * Alpha has its own float key, separate from the int color saved by saveColor.
     */
    public void saveAlpha(float alpha) {
        mEditor.putFloat(PREF_KEY_ALPHA, alpha);
        mEditor.commit();
    }

    public float readAlpha(float alpha) {
        float _alpha = mSharedPref.getFloat(PREF_KEY_ALPHA, alpha);
        return _alpha;
    }

    public void saveSubPenIndex(int index) {
        mEditor.putInt(PREF_KEY_SUB_PEN_INDEX, index);
        mEditor.commit();
    }

    public int readSubPenIndex(int index) {
        int _index = mSharedPref.getInt(PREF_KEY_SUB_PEN_INDEX, index);
        return _index;
    }

    public void saveGradientStartColor(int color) {
        mEditor.putInt(PREF_KEY_GRADIENT_START_COLOR, color);
        mEditor.commit();
    }

    public int readGradientStartColor(int color) {
        int _color = mSharedPref.getInt(PREF_KEY_GRADIENT_START_COLOR, color);
        return _color;
    }

    public void saveGradientEndColor(int color) {
        mEditor.putInt(PREF_KEY_GRADIENT_END_COLOR, color);
        mEditor.commit();
    }

    public int readGradientEndColor(int color) {
        int _color = mSharedPref.getInt(PREF_KEY_GRADIENT_END_COLOR, color);
        return _color;
    }

    public void saveGradientLinearMode(boolean linearGradientMode) {
        mEditor.putBoolean(PREF_KEY_GRADIENT_LINEAR_MODE, linearGradientMode);
        mEditor.commit();
    }

    /**
     * The fallback is fixed at true rather than passed in by the caller; readStampDrawWithDegree
     * works the same way.
     */
    public boolean readGradientLinearMode() {
        boolean linearGradientMode = mSharedPref.getBoolean(PREF_KEY_GRADIENT_LINEAR_MODE, true);
        return linearGradientMode;
    }


    /**
     * SharedPreferences has no double type, so the value is kept as text; 0.75 is stored as
     * "0.75", which keeps full double precision where putFloat would not.
     */
    public void saveGradientCoverage(double coverage) {
        mEditor.putString(PREF_KEY_GRADIENT_COVERAGE, String.valueOf(coverage));
        mEditor.commit();
    }

    /**
     * When the key is missing, the fallback text is String.valueOf(dcoverage), and it parses back
     * to that same value. If stored text fails to parse, the stack trace is printed and dcoverage
     * is returned.
     */
    public double readGradientCoverage(double dcoverage) {
        String str_coverage = mSharedPref.getString(PREF_KEY_GRADIENT_COVERAGE, String.valueOf(dcoverage));

        try{
            double coverage = Double.parseDouble(str_coverage);
            return coverage;
        }catch(Exception e){
            e.printStackTrace();
            return dcoverage;
        }
    }

    public void saveAirBrushPointSizeLevel(int level) {
        mEditor.putInt(PREF_KEY_AIR_BRUSH_POINT_SIZE_LEVEL, level);
        mEditor.commit();
    }

    public int readAirBrushPointSizeLevel(int level) {
        int _level = mSharedPref.getInt(PREF_KEY_AIR_BRUSH_POINT_SIZE_LEVEL, level);
        return _level;
    }

    public void saveGalaxyStarSizeLevel(int level) {
        mEditor.putInt(PREF_KEY_GALAXY_STAR_SIZE_LEVEL, level);
        mEditor.commit();
    }

    public int readGalaxyStarSizeLevel(int level) {
        int _level = mSharedPref.getInt(PREF_KEY_GALAXY_STAR_SIZE_LEVEL, level);
        return _level;
    }

    public void saveStampDrawWithDegree(boolean stamp_draw_with_degree) {
        mEditor.putBoolean(PREF_KEY_STAMP_DRAW_WITH_DEGREE, stamp_draw_with_degree);
        mEditor.commit();
    }

    public boolean readStampDrawWithDegree() {
        boolean stamp_draw_with_degree = mSharedPref.getBoolean(PREF_KEY_STAMP_DRAW_WITH_DEGREE, true);
        return stamp_draw_with_degree;
    }

    public void saveBallPenOutlineColor(int color) {
        mEditor.putInt(PREF_KEY_BALL_PEN_OUTLINE_COLOR, color);
        mEditor.commit();
    }

    public int readBallPenOutlineColor(int color) {
        int _level = mSharedPref.getInt(PREF_KEY_BALL_PEN_OUTLINE_COLOR, color);
        return _level;
    }

    /**
     * The outline thickness uses its own key, so it is stored apart from the main thickness saved
     * by saveThickness.
     */
    public void saveBallPenOutlineThickness(float thicknesis) {
        mEditor.putFloat(PREF_KEY_BALL_PEN_OUTLINE_THICKNESS, thicknesis);
        mEditor.commit();
    }

    public float readBallPenOutlineThickness(float thicknesis) {
        float level = mSharedPref.getFloat(PREF_KEY_BALL_PEN_OUTLINE_THICKNESS, thicknesis);
        return level;
    }

    public void saveBlurSize(int size) {
        mEditor.putInt(PREF_KEY_BLUR_SIZE, size);
        mEditor.commit();
    }

    public int readBlurSize(int level) {
        int size = mSharedPref.getInt(PREF_KEY_BLUR_SIZE, level);
        return size;
    }


    /**
     * Stored as text for the same reason as the gradient coverage, and readFillColorWeight parses
     * it back with the same fallback handling.
     */
    public void saveFillColorWeight(double fill_color_weight) {
        mEditor.putString(PREF_KEY_FILL_COLOR_WEIGHT, String.valueOf(fill_color_weight));
        mEditor.commit();
    }

    public double readFillColorWeight(double fill_color_weight) {
        String str_weight = mSharedPref.getString(PREF_KEY_FILL_COLOR_WEIGHT, String.valueOf(fill_color_weight));

        try{
            double weight = Double.parseDouble(str_weight);
            return weight;
        }catch(Exception e){
            e.printStackTrace();
            return fill_color_weight;
        }
    }

    public void saveCalligraphyResponsivenessLevel(int level) {
        mEditor.putInt(PREF_KEY_CALLIGRAPHY_RESPONSIVENESS_LEVEL, level);
        mEditor.commit();
    }

    public int readCalligraphyResponsivenessLevel(int level) {
        int _level = mSharedPref.getInt(PREF_KEY_CALLIGRAPHY_RESPONSIVENESS_LEVEL, level);
        return _level;
    }

    public void saveLinearRainbowDistance(int distance) {
        mEditor.putInt(PREF_KEY_LINEAR_RAINBOW_DISTANCE, distance);
        mEditor.commit();
    }

    public int readLinearRainbowDistance(int distance) {
        int _level = mSharedPref.getInt(PREF_KEY_LINEAR_RAINBOW_DISTANCE, distance);
        return _level;
    }

    public void saveMosaicSize(int distance) {
        mEditor.putInt(PREF_KEY_MOSAIC_SIZE, distance);
        mEditor.commit();
    }

    public int readMosaicSize(int distance) {
        int _level = mSharedPref.getInt(PREF_KEY_MOSAIC_SIZE, distance);
        return _level;
    }

    /**
     * Joins the values with commas and no trailing separator, so {10.0f, 4.5f} becomes "10.0,4.5".
     * An array of any length is saved, but readDashPenLength accepts exactly two values.
     */
    public void saveDashPenLength(float[] length) {
        StringBuilder tmpStr = new StringBuilder();

        for(float i : length)
        {
            if(tmpStr.length() > 0) tmpStr.append(",");
            tmpStr.append(i);
        }

        mEditor.putString(PREF_KEY_DASH_PEN_LENGTH, tmpStr.toString());
        mEditor.commit();
    }

    /**
     * Returns {-1, -1} when nothing is stored or when the text does not split into exactly two
     * parts. A saved three-element array gives three parts, and an empty array saves "", which
     * splits into one empty part. In a two-part string, each part that fails to parse becomes -1
     * separately, so {10.0, -1} can come back.
     */
    public float[] readDashPenLength() {
        String length = mSharedPref.getString(PREF_KEY_DASH_PEN_LENGTH, null);

        if (length != null) {
            String tmpStr[] = length.split(",");

            if(tmpStr.length == 2) {
                float[] value = new float[2];

                for(int index = 0; index < 2 ; index++) {
                    try {
                        value[index] = Float.parseFloat(tmpStr[index]);
                    } catch (Exception e) {
                        value[index] = -1;
                    }
                }

                return value;
            }
        }

        return new float[]{-1,-1};
    }

    /**
     * Uses the same comma format as saveDashPenLength under its own key, and readDashPenDistance
     * likewise accepts only two values.
     */
    public void saveDashPenDistance(float[] distance) {
        StringBuilder tmpStr = new StringBuilder();

        for(float i : distance)
        {
            if(tmpStr.length() > 0) tmpStr.append(",");
            tmpStr.append(i);
        }

        mEditor.putString(PREF_KEY_DASH_PEN_DISTANCE, tmpStr.toString());
        mEditor.commit();
    }

    /**
     * Returns {-1, -1} for a missing value or a wrong part count, and -1 for each part that fails
     * to parse, just as readDashPenLength does.
     */
    public float[] readDashPenDistance() {
        String distance = mSharedPref.getString(PREF_KEY_DASH_PEN_DISTANCE, null);

        if (distance != null) {
            String tmpStr[] = distance.split(",");

            if(tmpStr.length == 2) {
                float[] value = new float[2];

                for(int index = 0; index < 2 ; index++) {
                    try {
                        value[index] = Float.parseFloat(tmpStr[index]);
                    } catch (Exception e) {
                        value[index] = -1;
                    }
                }

                return value;
            }
        }

        return new float[]{-1,-1};
    }

    /**
     * Each boolean is written as "true" or "false", so {true, false} becomes "true,false".
     */
    public void saveDashPenIsChangedLendgth(boolean[] isChangedLength) {
        StringBuilder tmpStr = new StringBuilder();

        for(boolean i : isChangedLength)
        {
            if(tmpStr.length() > 0) tmpStr.append(",");
            tmpStr.append(i);
        }

        mEditor.putString(PREF_KEY_DASH_PEN_IS_CHANGED_LENGTH, tmpStr.toString());
        mEditor.commit();
    }

    /**
     * Boolean.parseBoolean never throws: any part other than "true", ignoring case, reads as
     * false. A missing value, or a part count other than two, gives {false, false}.
     */
    public boolean[] readDashPenIsChangedLength () {
        String isChangedLength = mSharedPref.getString(PREF_KEY_DASH_PEN_IS_CHANGED_LENGTH, null);

        if (isChangedLength != null) {
            String tmpStr[] = isChangedLength.split(",");

            if(tmpStr.length == 2) {
                boolean[] value = new boolean[2];

                for(int index = 0; index < 2 ; index++) {
                    value[index] = Boolean.parseBoolean(tmpStr[index]);
                }

                return value;
            }
        }

        return new boolean[]{false,false};
    }

    public void saveDashPenIsChangedDistance(boolean[] isChangedDistance) {
        StringBuilder tmpStr = new StringBuilder();

        for(boolean i : isChangedDistance)
        {
            if(tmpStr.length() > 0) tmpStr.append(",");
            tmpStr.append(i);
        }

        mEditor.putString(PREF_KEY_DASH_PEN_IS_CHANGED_DISTANCE, tmpStr.toString());
        mEditor.commit();
    }

    /**
     * Same format and rules as readDashPenIsChangedLength, read from its own key.
     */
    public boolean[] readDashPenIsChangedDistance() {
        String isChangedDistance = mSharedPref.getString(PREF_KEY_DASH_PEN_IS_CHANGED_DISTANCE, null);

        if (isChangedDistance != null) {
            String tmpStr[] = isChangedDistance.split(",");

            if(tmpStr.length == 2) {
                boolean[] value = new boolean[2];

                for(int index = 0; index < 2 ; index++) {
                    value[index] = Boolean.parseBoolean(tmpStr[index]);
                }

                return value;
            }
        }

        return new boolean[]{false,false};
    }

    /**
     * Passing null to putString removes the entry, so the next readCustomBrushFilePath returns its
     * defaultPath.
     */
    public void saveCustomBrushFilePath(String path) {
        mEditor.putString(PREF_KEY_CUSTOM_BRUSH_FILE_PATH, path);
        mEditor.commit();
    }

    public String readCustomBrushFilePath(String defaultPath) {
        String path = mSharedPref.getString(PREF_KEY_CUSTOM_BRUSH_FILE_PATH, defaultPath);

        return path;
    }

    public void saveCustomBrushPosition(int position) {
        mEditor.putInt(PREF_KEY_CUSTOM_BRUSH_POSITION, position);
        mEditor.commit();
    }

    /**
     * defaultPosition comes back when no position has been saved, including after clear.
     */
    public int readCustomBrushPosition(int defaultPosition) {
        int position = mSharedPref.getInt(PREF_KEY_CUSTOM_BRUSH_POSITION, defaultPosition);

        return position;
    }
}
