/*
 * Walks an activity through a queue of tooltips. startToolTip adds a full-screen
 * HoleBackgroundView to the decor view; each step then takes the next ToolTip from the front of
 * the list, fills and adds the shared card, and after the next layout places it below or above the
 * target, scales it in and moves the hole onto it. Taps on the overlay advance the queue, and an
 * empty list removes both views. startToolTip has to come first, because placing a card updates
 * the hole view it creates.
 */
package com.miratia.drawingboard.library.common.tooltip;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.miratia.drawingboard.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class ToolTipManager {
    /**
     * The builder's list itself, consumed from the front; each shown tooltip is removed from it.
     */
    private final ArrayList<ToolTip> mToolTipList;
    private final FrameLayout mRootView;
    private final Overlay mOverlay;
    private HoleBackgroundView mHoleBackgroundView;
    private View mToolTipView;
    private final float mDensity;
    /**
     * Time of startToolTip, used to ignore early taps on the overlay.
     */
    private long mStartTime;

    private ToolTipManager(Activity activity, Overlay overlay, ArrayList<ToolTip> toolTipList) {
        mOverlay = overlay;
        mToolTipList = toolTipList;

        View decorView = activity.getWindow().getDecorView();
        mRootView = (FrameLayout) decorView;

        mDensity = activity.getResources().getDisplayMetrics().density;
    }

    public void startToolTip() {
        mStartTime = System.currentTimeMillis();

        setupHoleBackgroundView();
        // A size of zero means the decor view has not been laid out yet, so the first tooltip
        // waits for a layout pass to get real target positions.
        if (mRootView.getWidth() == 0 && mRootView.getHeight() == 0) {
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    progressNextToolTip();
                }
            });
        } else {
            progressNextToolTip();
        }
    }

    public boolean stopToolTip() {
        if (mToolTipView == null || mHoleBackgroundView == null || mToolTipList == null) {
            return false;
        } else {
            // Removed on the next pass: this runs from onDetachedFromWindow too, while the root
            // may be detaching its children, and removing them then breaks that loop.
            final View toolTipView = mToolTipView;
            final View holeBackgroundView = mHoleBackgroundView;
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    mRootView.removeView(toolTipView);
                    mRootView.removeView(holeBackgroundView);
                }
            });

            // Emptying the list stops any later progressNextToolTip from showing more.
            mToolTipList.clear();

            // Nulling the card makes a still-pending layout callback in setupToolTipView return
            // early.
            mToolTipView = null;
            mHoleBackgroundView = null;

            return true;
        }
    }

    public void progressNextToolTip() {
        if (mToolTipList.isEmpty()) {
            if (mToolTipView != null) {
                mRootView.removeView(mToolTipView);
                mToolTipView = null;
            }

            if (mHoleBackgroundView != null) {
                mRootView.removeView(mHoleBackgroundView);
                mHoleBackgroundView = null;
            }
        } else {
            setupToolTipView(mToolTipList.remove(0));
        }
    }

    private void setupHoleBackgroundView() {
        if (mHoleBackgroundView == null) {
            // -1 is MATCH_PARENT, so the overlay covers the whole decor view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            View contentView = mRootView.findViewById(android.R.id.content);
            int[] contentViewLocation = new int[2];
            contentView.getLocationOnScreen(contentViewLocation);

            layoutParams.setMargins(0, 0, 0, 0);

            mHoleBackgroundView = new HoleBackgroundView(mRootView.getContext(), mOverlay);
            mHoleBackgroundView.setOnActonHoleBackgroundVieListener(new HoleBackgroundView.OnActonHoleBackgroundVieListener() {
                @Override
                public void onActonClickedHoleBackground() {
                    // Taps within 700 ms of startToolTip are ignored, so one at 500 ms does
                    // nothing; the time is not reset per tooltip.
                    if (System.currentTimeMillis() - mStartTime > 700) {
                        progressNextToolTip();
                    }
                }
            });
            // Added before the card, so the card, added later, draws above it.
            mRootView.addView(mHoleBackgroundView, layoutParams);
        }
    }

    private void setupToolTipView(ToolTip toolTip) {
        final View targetView = toolTip.getTargetView();

        // Detached and re-added on each step so the card is attached last, above the overlay.
        if (mToolTipView != null) {
            mRootView.removeView(mToolTipView);
        }
        if (mToolTipView == null) {
            // Inflated once and reused; not attached here because it is added below with its own
            // parameters.
            mToolTipView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.view_tool_tip, mRootView, false);
        }

        TextView titleTv = mToolTipView.findViewById(R.id.view_tool_tip_tv_title);
        TextView descTv = mToolTipView.findViewById(R.id.view_tool_tip_tv_desc);
        ImageView imageView = mToolTipView.findViewById(R.id.view_tool_tip_iv_img);

        String toolTipTitle = toolTip.getToolTipTitle();
        // An empty or null title or text hides its view instead of leaving a blank line.
        if (!TextUtils.isEmpty(toolTipTitle)) {
            titleTv.setText(toolTipTitle);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        String toolTipDesc = toolTip.getToolTipDesc();
        if (!TextUtils.isEmpty(toolTipDesc)) {
            descTv.setText(toolTipDesc);
            descTv.setVisibility(View.VISIBLE);
        } else {
            descTv.setVisibility(View.GONE);
        }

        int toolTipImg = toolTip.getToolTipImg();
        // Only positive resource ids show the image, so the default -1 hides it.
        if (toolTipImg > 0) {
            imageView.setImageResource(toolTipImg);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        mRootView.addView(mToolTipView, layoutParams);

        // Positioning needs the card's laid-out size, so it waits for the layout after addView.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mToolTipView == null) {
                    return;
                }

                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                final int targetX = location[0], targetY = location[1];

                mToolTipView.measure(-2, -2);
                int w = mToolTipView.getWidth(), h = mToolTipView.getHeight();
                int gap = (int) (20 * mDensity);


                int resultX, resultY;
                // A card wider than the root is placed as if it were exactly as wide as the root.
                if (w > mRootView.getWidth()) {
                    resultX = getXForTooTip(targetView, mRootView.getWidth(), targetX, gap);
                } else {
                    resultX = getXForTooTip(targetView, w, targetX, gap);
                }
                resultY = getYForTooTip(targetView, h, targetY, gap);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                // Left and top margins place the card; root coordinates match screen coordinates
                // only while the decor view starts at the screen origin.
                layoutParams.setMargins(resultX, resultY, 0, 0);
                mToolTipView.setLayoutParams(layoutParams);


                // Starts at 20 percent size and grows to full size in 100 ms.
                mToolTipView.setScaleX(0.2f);
                mToolTipView.setScaleY(0.2f);

                ViewPropertyAnimator animator = mToolTipView.animate();
                animator.setDuration(100);
                animator.scaleX(1.0f).scaleY(1.0f).start();

                mHoleBackgroundView.setTartgetView(targetView);
            }
        });
    }

    /**
     * Centers the card on the target, then shifts it left if it overflows the right edge, else
     * clamps it to 0. Example: root width 1080, target x 1000 width 60 and card 300 give center
     * 880 and right edge 1180, so it shifts to 780.
     */
    private int getXForTooTip(View targetView, int w, int targetX, int gap) {
        int centerX = targetX + (targetView.getWidth() - w) / 2;

        int result = centerX + w;
        if (result > mRootView.getWidth()) {
            return centerX - (result - mRootView.getWidth());
        } else {
            if (centerX < 0) {
                centerX = 0;
            }
            return centerX;
        }
    }

    /**
     * Places the card gap pixels below the target, or above it when it would pass the root's
     * bottom. Example: root height 1920, target y 1700 height 100, gap 40, card 200: below is
     * 1840, 2040 overflows, so 1700 - 200 - 40 = 1460.
     */
    private int getYForTooTip(View targetView, int h, int targetY, int gap) {
        int result = targetY + targetView.getHeight() + gap;
        if (result + h > mRootView.getHeight()) {
            result = targetY - h - gap;
            return result;
        } else {
            return result;
        }
    }

    public static class Builder {
        private final Activity activity;
        private Overlay overlay;
        private ArrayList<ToolTip> toolTipList;

        public Builder(@NonNull Activity activity) {
            // @NonNull is not enforced at run time, hence the explicit check.
            if (activity == null) {
                throw new InvalidParameterException("activity must not be null.");
            }
            this.activity = activity;
        }

        public Builder setOverlay(@NonNull Overlay overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder addToolTip(@NonNull ToolTip toolTip) {
            if (toolTipList == null) {
                toolTipList = new ArrayList<>();
            }
            toolTipList.add(toolTip);
            return this;
        }

        public ToolTipManager build() {
            if (overlay == null) {
                // Default overlay: no click-through and ARGB 0x7f000000, which is black at about
                // half opacity.
                overlay = new Overlay(false, 0x7f000000);
            }
            return new ToolTipManager(activity, overlay, toolTipList);
        }
    }
}
