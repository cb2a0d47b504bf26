/*
 * Static helpers shared by the Robolectric tests. The idle method sleeps for real time so that
 * worker threads can run, then advances the main looper by the same time so that messages they
 * posted are delivered. waitFor repeats idle until a condition holds. resetSingletons first
 * releases the async manager and any database manager, then empties library-held statics, then
 * nulls the self-typed static fields of each listed class. Tests call resetSingletons before and
 * after they run.
 */
package com.miratia.drawingboard;

import androidx.core.content.FileProvider;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.miratia.drawingboard.library.common.util.PreventDoubleClickUtil;
import com.miratia.drawingboard.library.data.AsyncManager;
import com.miratia.drawingboard.library.data.CommandManager;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.RecentChoiceColorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.control.ManualSaveManager;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waiting for the command thread and the main looper, and dropping the app's
 * singletons between tests, as a new process would.
 */
public final class TestSupport {
    /**
     * resetSingletons scans only these classes, and only fields whose declared type is the class
     * itself. A new singleton must be listed here, and one held in a field of another type is not
     * cleared.
     */
    private static final Class<?>[] SINGLETONS = {
            AsyncManager.class, CommandManager.class, DababaseManager.class, RecentChoiceColorManager.class,
            CursorManager.class, Palette.class, ToastManager.class, ManualSaveManager.class,
            SharedPreferencesManager.class, PreventDoubleClickUtil.class,
    };

    private TestSupport() {
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 20 seconds. The condition is checked before each idle, so a condition that
        // already holds returns without any idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(20);
        }
    }

    public static void idle(long millis) {
        try {
            // The real sleep gives background threads time to work. The looper is then advanced so
            // that what they posted during the sleep runs.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static void resetSingletons() {
        // The old instance is released while it is still held in its field, before the loop below
        // nulls that field.
        AsyncManager.getInstance().release();
        // ORMLite keeps the open helper, and FileProvider its roots, in statics of their own.
        DababaseManager database = (DababaseManager) staticField(DababaseManager.class, "sDbMgr");
        // The field is read directly, so no context is needed, and a test that never opened the
        // database skips this.
        if (database != null) {
            database.release();
        }
        OpenHelperManager.setHelper(null);
        ((java.util.Map<?, ?>) staticField(FileProvider.class, "sCache")).clear();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                // Final fields cannot be reset this way and are skipped. Static fields of other
                // types, such as constants, are kept.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    try {
                        // The singleton fields may be private, so access must be forced.
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /**
     * Reads a static field by name. A missing field fails with an AssertionError rather than
     * returning null.
     */
    private static Object staticField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
