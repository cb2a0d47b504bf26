/*
 * Checks how the application's start-up turns the old boolean preference keys into stored integer
 * modes. Each start resets the singletons and calls the application's onCreate again over a
 * prepared preferences file. The test then reads the static SettingEnvironment modes and the
 * stored ints.
 */
package com.miratia.drawingboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingBoardApplicationTest {
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // The file is named as Android's default preferences file for this package.
        mPrefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.miratia.drawingboard_preferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private void startApp() {
        // The reset makes onCreate read the preferences anew, as a fresh process would.
        TestSupport.resetSingletons();
        // Calls onCreate by hand on the existing application object to stand for a restart.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void oldBooleanKeysBecomeStoredIntModes() {
        // The old key values here are expected to become cursor mode 2 and toggle-pen mode 0.
        mPrefs.edit().clear()
                .putBoolean("PREF_KEY_SETTING_IS_SHOW_CURSOR_PEN", true)
                .putBoolean("PREF_KEY_SETTING_IS_OLD_MODE_CURSOR", false)
                .putBoolean("PREF_KEY_SETTING_IS_SHOW_TOGGLE_PEN", false)
                .commit();
        startApp();
        assertEquals(2, SettingEnvironment.CURSOR_MODE);
        assertEquals(0, SettingEnvironment.TOGGLE_PEN_MODE);
        // The default of -1 makes a missing int key fail the assertion.
        assertEquals(2, mPrefs.getInt("PREF_KEY_SETTING_CURSOR_MODE", -1));
        assertEquals(0, mPrefs.getInt("PREF_KEY_SETTING_TOGGLE_PEN_MODE", -1));

        // once stored, the int modes win over the old keys
        mPrefs.edit().putBoolean("PREF_KEY_SETTING_IS_OLD_MODE_CURSOR", true)
                .putBoolean("PREF_KEY_SETTING_IS_SHOW_TOGGLE_PEN", true).commit();
        startApp();
        assertEquals(2, SettingEnvironment.CURSOR_MODE);
        assertEquals(0, SettingEnvironment.TOGGLE_PEN_MODE);
    }

    @Test
    public void freshInstallGetsHiddenCursorAndOldModePenToggle() {
        // With no keys at all, the defaults are expected: cursor mode 0 and toggle-pen mode 1.
        mPrefs.edit().clear().commit();
        startApp();
        assertEquals(0, SettingEnvironment.CURSOR_MODE);
        assertEquals(1, SettingEnvironment.TOGGLE_PEN_MODE);
    }
}
