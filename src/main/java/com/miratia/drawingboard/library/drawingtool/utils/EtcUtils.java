/*
 * Static helpers for the drawing tool. Three methods post local broadcasts with a message extra,
 * so receivers inside the app can show out-of-memory or low-storage notices. The others convert
 * units, size an adaptive banner ad from the display width, compute view rectangles and the status
 * bar height, fade a view in or out, and detect a stylus input device. No method keeps state; each
 * acts only on its arguments.
 */
package com.miratia.drawingboard.library.drawingtool.utils;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdSize;

public class EtcUtils {

    /**
     * Resolves the message from a string resource through the application context before sending,
     * so the receiver gets ready text; a null context sends nothing.
     */
    public static void notifyOutOfMemory(Context context, int resid) {
        if(context != null) {
            Context appContext = context.getApplicationContext();
            Intent notifyIntent = new Intent("OUT_OF_MEMORY_NOTI_ACTION");
            notifyIntent.putExtra("OUT_OF_MEMORY_NOTI_MSG", appContext.getString(resid));
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(notifyIntent);
        }
    }

    /**
     * Differs from notifyNotEnoughStorage only in its action string; both use the same message
     * extra key, so a receiver reads the text the same way for either.
     */
    public static void notifyNotEnoughStoragePopup(Context context, String msg) {
        if(context != null) {
            Intent notifyIntent = new Intent("NOT_ENOUGH_STORAGE_POPUP_ACTION");
            notifyIntent.putExtra("NOT_ENOUGH_STORAGE_NOTI_MSG", msg);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(notifyIntent);
        }
    }

    public static void notifyNotEnoughStorage(Context context, String msg) {
        if(context != null) {
            Intent notifyIntent = new Intent("NOT_ENOUGH_STORAGE_NOTI_ACTION");
            notifyIntent.putExtra("NOT_ENOUGH_STORAGE_NOTI_MSG", msg);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(notifyIntent);
        }
    }

    /**
     * With a null context the value comes back unconverted, so callers get dp treated as pixels
     * rather than an exception.
     */
    public static float dpToPx(Context context, float dp) {
        if(context == null)
            return dp;

        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static AdSize getAdSize(Context context, WindowManager windowManager) {
        return getAdSize(context, windowManager, 0);
    }

    /**
     * A width of 0 means use the full display width; any other value is taken in pixels. The pixel
     * width is divided by density to get dp, e.g. 1080 px at density 2.75 gives 392.7, rounded to
     * 393.
     */
    public static AdSize getAdSize(Context context, WindowManager windowManager, int width) {
        // Determine the screen width to use for the ad width.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = width == 0 ? outMetrics.widthPixels : width;
        float density = outMetrics.density;

        int adWidth = Math.round(widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Integer division truncates toward zero, so 1.5 MiB reports 1 and anything under 1 MiB
     * reports 0.
     */
    public static int getSizeToMByte(long size) {
        return (int)(size / (1024L * 1024L));
    }

    /**
     * Grows the view's bounds, which are in the parent's coordinates, by half its width and height
     * on each side; a 100x40 view at left 10, top 20 yields left -40, top 0, right 160, bottom 80,
     * so results may be negative.
     */
    public static void getViewRect(View v, Rect rect) {
        int width_2 = v.getWidth() / 2;
        int height_2 = v.getHeight() / 2;
        rect.left = v.getLeft() - width_2;
        rect.top = v.getTop() - height_2;
        rect.right = v.getRight() + width_2;
        rect.bottom = v.getBottom() + height_2;
    }

    /**
     * Returns 0 when the platform dimension is not found.
     */
    public static int getStatusBarHeight(Context context){
        int result = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    public static void setVisibilityAnimation(final View mainView, final int visibility) {
        ViewPropertyAnimator animator = mainView.animate();
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        // Stops any fade already running on this view, so the new alpha target starts from
        // wherever the view currently is.
        animator.cancel();

        // Showing makes the view visible at once so the fade-in can be seen; hiding waits for
        // onAnimationEnd, so the fade-out plays before the view becomes invisible or gone.
        if(visibility == View.VISIBLE) {
            animator.alpha(1).start();
            mainView.setVisibility(visibility);
        } else {
            animator.alpha(0).start();
        }

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(visibility != View.VISIBLE)
                    mainView.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public static boolean isSupportStylusPen(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        InputManager inputManager = ((InputManager) context.getSystemService(Context.INPUT_SERVICE));

        boolean yesStylusPen = false;
        // Stops at the first input device that reports a stylus or Bluetooth stylus source; with
        // no such device the result stays false.
        for (int id : inputManager.getInputDeviceIds()) {
            InputDevice device = inputManager.getInputDevice(id);
            if (device.supportsSource(InputDevice.SOURCE_STYLUS)
                    || device.supportsSource(InputDevice.SOURCE_BLUETOOTH_STYLUS)) {
                yesStylusPen = true;
                break;
            }
        }

        return yesStylusPen;
    }
}
