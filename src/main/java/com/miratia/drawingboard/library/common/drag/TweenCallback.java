/*
 * Listener for a tween: start, per-step x and y progress, then finish.
 */
package com.miratia.drawingboard.library.common.drag;

interface TweenCallback {
    void onTweenStarted();

    void onTweenValueChanged(float xProgress, float yProgress);

    void onTweenFinished();
}
