/*
 * Sets up multidex when the base context is attached, then at startup copies stored user settings
 * from SharedPreferencesManager into the static fields of SettingEnvironment. Cursor mode and pen
 * toggle mode are integers that older installs stored as two booleans each; when the integer is
 * missing it is derived from those booleans and written back, so the conversion runs once.
 */
package com.miratia.drawingboard;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;

public class DrawingBoardApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the code that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 커서 모드 설정 로드 & 구버전 호환
        SharedPreferencesManager sSharedPreferencesManager = SharedPreferencesManager.getsInstance(this);
        int cursorModeValue = sSharedPreferencesManager.getIntValue("PREF_KEY_SETTING_CURSOR_MODE", -1);
        // -1 marks a value never saved in integer form. Example: show-cursor true with old-mode
        // true gives 1, show-cursor true with old-mode false gives 2, and show-cursor false gives
        // 0.
        if (cursorModeValue == -1) {
            if (sSharedPreferencesManager.getBooleanValue("PREF_KEY_SETTING_IS_SHOW_CURSOR_PEN", false)) {
                SettingEnvironment.CURSOR_MODE = sSharedPreferencesManager.getBooleanValue("PREF_KEY_SETTING_IS_OLD_MODE_CURSOR") ? 1 : 2;
            } else {
                SettingEnvironment.CURSOR_MODE = 0;
            }
            // Saving the derived value means later launches take the else branch and read the
            // integer directly.
            sSharedPreferencesManager.setIntValue("PREF_KEY_SETTING_CURSOR_MODE", SettingEnvironment.CURSOR_MODE);
        } else {
            SettingEnvironment.CURSOR_MODE = cursorModeValue;
        }

        // Pen 토글 기능 로드 & 구버전 호환
        int penToggleValue = sSharedPreferencesManager.getIntValue("PREF_KEY_SETTING_TOGGLE_PEN_MODE", -1);
        if (penToggleValue == -1) {
            // Unlike the cursor case, both legacy pen-toggle flags default to true, so an install
            // with neither saved ends with mode 1.
            if (sSharedPreferencesManager.getBooleanValue("PREF_KEY_SETTING_IS_SHOW_TOGGLE_PEN", true)) {
                SettingEnvironment.TOGGLE_PEN_MODE = sSharedPreferencesManager.getBooleanValue("PREF_KEY_SETTING_IS_OLD_MODE_PEN_TOGGLE", true) ? 1 : 2;

            } else {
                SettingEnvironment.TOGGLE_PEN_MODE = 0;
            }
            sSharedPreferencesManager.setIntValue("PREF_KEY_SETTING_TOGGLE_PEN_MODE", SettingEnvironment.TOGGLE_PEN_MODE);
        } else {
            SettingEnvironment.TOGGLE_PEN_MODE = penToggleValue;
        }

        // Blurred Eraser & 기본 설정 로드
        SettingEnvironment.IS_BLURRED_ERASER = sSharedPreferencesManager.getBooleanValue("PREF_KEY_SETTING_IS_BLURRED_ERASER");

        // Kalman Filter & 기본 설정 로드
        SettingEnvironment.KALMAN_FILTER_LEVEL = sSharedPreferencesManager.getIntValue("PREF_KEY_SETTING_KALMAN_FILTER_LEVEL");

        // Canvas 회전 기능
        SettingEnvironment.IS_CANVAS_ROTATION = sSharedPreferencesManager.getBooleanValue("PREF_KEY_SETTING_CANVAS_ROTATION");

        // Pen Only 기능
        SettingEnvironment.IS_PEN_ONLY_MODE = sSharedPreferencesManager.getBooleanValue("PREF_KEY_SETTING_IS_PEN_MODE");

        // 팔레트 저장 기능
        SettingEnvironment.IS_SAVE_PALETTE = sSharedPreferencesManager.getBooleanValue("PREF_KEY_SETTING_IS_SAVE_PALETTE");
    }
}
