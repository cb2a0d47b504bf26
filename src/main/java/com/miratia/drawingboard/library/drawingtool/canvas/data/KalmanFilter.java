/*
 * Smooths a stream of values with a one-dimensional Kalman filter whose process noise falls as the
 * level rises. Call init with a starting value, then update once for each sample.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

/**
 * Kalman Filter 모듈. 값을 level에 따라 필터링.
 */
public class KalmanFilter {

    public static final int KALMAN_FILTER_MAX_LEVEL = 5;

    private final int mLevel;
    private double X = 0;
    private double P = 1;
    private double K;

    public KalmanFilter(int filterLevel) {
        mLevel = filterLevel > KALMAN_FILTER_MAX_LEVEL ? KALMAN_FILTER_MAX_LEVEL : filterLevel;
    }

    private void measurementUpdate() {
        // Example: at level 5 with P=1, Pc=1.00001, so the gain is ≈0.999 and the first update
        // almost jumps to the measurement. P then drops to ≈0.001, and the next gain falls to
        // ≈0.5.
        double Pc = P + ((KALMAN_FILTER_MAX_LEVEL - mLevel) * 0.00002 + 0.00001);
        double G = Pc / (Pc + 0.001);
        P = Pc * 0.001 / (Pc + 0.001);
        K = G;
    }

    public void init(double x) {
        X = x;
    }

    public double update(double measurement) {
        measurementUpdate();
        X = X + (measurement - X) * K;
        return X;
    }

}
