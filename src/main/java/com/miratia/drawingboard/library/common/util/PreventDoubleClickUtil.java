package com.miratia.drawingboard.library.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Lets one click through per short interval, whatever view it is on.
 */
public class PreventDoubleClickUtil {
    private static final long MIN_CLICK_INTERVAL = 500;

    private static PreventDoubleClickUtil sInstance;

    private long mLastClickTime;

    private PreventDoubleClickUtil() {
    }

    public static synchronized PreventDoubleClickUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PreventDoubleClickUtil();
        }
        return sInstance;
    }

    /**
     * False when the last accepted click was less than the interval ago. Otherwise the click is
     * accepted and its time kept.
     */
    public boolean isAvailableClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }
}
