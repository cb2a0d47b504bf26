/*
 * Keeps the single list of cursors shown on the canvas, creating a cursor of a given type on first
 * request and releasing and dropping it when it is hidden. The list is kept sorted by CURSOR_TYPE
 * ordinal, so iterating getCursorList follows the enum's declaration order. showCursor and release
 * also mirror line- and oval-ruler visibility into SettingEnvironment flags. The list is created
 * lazily and set to null by release, so callers of getCursorList must handle null.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.content.res.Configuration;

import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;

import java.util.ArrayList;
import java.util.Collections;

public class CursorManager {
    private ArrayList<AbstractCursor> mCursorList;
    private static CursorManager sInstance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static CursorManager getInstance() {
        if (sInstance == null) {
            sInstance = new CursorManager();
        }

        return sInstance;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mCursorList != null) {
            for (AbstractCursor cursor : mCursorList) {
                cursor.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Releases every cursor before dropping the list; the next showCursor starts a new one.
     */
    public void release() {
        if (mCursorList != null) {
            for (AbstractCursor cursor : mCursorList) {
                cursor.release();
            }
            mCursorList.clear();
            mCursorList = null;
        }
        // No ruler is shown any more; the tool menu reads these when it opens.
        SettingEnvironment.IS_SHOW_CURSOR_LINE_RULER = false;
        SettingEnvironment.IS_SHOW_CURSOR_OVAL_RULER = false;
    }

    public ArrayList<AbstractCursor> getCursorList() {
        return mCursorList;
    }

    public AbstractCursor getCursor(AbstractCursor.CURSOR_TYPE cursorType) {
        if (mCursorList != null) {
            for (AbstractCursor cursor : mCursorList) {
                if (cursor.getCursorType() == cursorType) {
                    return cursor;
                }
            }
        }
        return null;
    }

    /**
     * With b true the cursor is shown and created if absent; with b false it is hidden. Returns
     * the cursor of that type that was found or created, or, when hiding, the one removed, or null
     * if none was shown.
     */
    public AbstractCursor showCursor(PaintCanvasView view, AbstractCursor.CURSOR_TYPE cursorType, boolean b) {
        if (mCursorList == null) {
            mCursorList = new ArrayList<>();
        }

        AbstractCursor cursor = getCursor(cursorType);
        if (!b) {
            for (AbstractCursor c : mCursorList) {
                if (c.getCursorType() == cursorType) {
                    c.release();

                    // The loop breaks right after remove, so the for-each iterator is not advanced
                    // over the changed list.
                    mCursorList.remove(c);
                    break;
                }
            }
        } else {
            if (cursor == null) {
                // Every CURSOR_TYPE constant has a case, so a new cursor is always created here.
                switch (cursorType) {
                    case CURSOR_COLOR_PIPETTE:
                        cursor = new ColorPipette(view);
                        break;
                    case CURSOR_PEN:
                        cursor = new PenCursor(view);
                        break;
                    case CURSOR_LINE_RULER:
                        cursor = new LineRulerCursor(view);
                        break;
                    case CURSOR_OVAL_RULER:
                        cursor = new OvalRulerCursor(view);
                        break;
                    case CURSOR_PEN_TOOL:
                        cursor = new PenToolCursor(view);
                        break;
                    case CURSOR_SYMMETRY:
                        cursor = new SymmetricalCursor(view);
                        break;
                    case CURSOR_CUT:
                        cursor = new CutCursor(view);
                        break;
                    case CURSOR_COPY:
                        cursor = new CopyCursor(view);
                        break;
                }
                mCursorList.add(cursor);
            }

            if (cursor != null) {
                // The comparator orders by ordinal, and each type appears at most once, so for
                // example CURSOR_SYMMETRY always sorts ahead of CURSOR_PEN.
                Collections.sort(mCursorList, (o1, o2) -> o1.getCursorType().ordinal() > o2.getCursorType().ordinal() ? 1 : -1);
            }
        }

        // The ruler flags follow b even when nothing was added or removed; hiding a ruler that was
        // never shown still clears its flag.
        switch (cursorType) {
            case CURSOR_LINE_RULER:
                SettingEnvironment.IS_SHOW_CURSOR_LINE_RULER = b;
                break;
            case CURSOR_OVAL_RULER:
                SettingEnvironment.IS_SHOW_CURSOR_OVAL_RULER = b;
                break;
        }

        view.invalidate();
        return cursor;
    }

    /**
     * Same search as getCursor, reduced to a yes-or-no answer.
     */
    public boolean isShownCursor(AbstractCursor.CURSOR_TYPE cursorType) {
        if (mCursorList != null) {
            for (AbstractCursor cursor : mCursorList) {
                if (cursor.getCursorType() == cursorType) {
                    return true;
                }
            }
        }
        return false;
    }
}
