package com.miratia.drawingboard.library.common.util;

public class MathUtil {

    /**
     * a - b in degrees, wrapped into (-180, 180]. E.g. a = 10, b = 350 gives 20.
     */
    public static float findAngleDelta(float a, float b) {
        float delta = (a - b) % 360f;
        if (delta > 180f) {
            delta -= 360f;
        } else if (delta <= -180f) {
            delta += 360f;
        }
        return delta;
    }
}
