/*
 * Builds the drawing-tool settings panel and routes each control's events to the canvas, the
 * cursor manager, the eraser brush and the shared SettingEnvironment flags, saving most choices
 * through SharedPreferencesManager. The constructor inflates the layout, fills each control from
 * the current state and then attaches this class as listener, mostly in that order so the initial
 * filling fires no handlers. Eraser thickness changes from the seek bar, the minus/plus buttons
 * and a long-press animation all end in updateThickness. That method shows a pencil preview on the
 * canvas and schedules mStopPreviewPencilRunnable to hide it. Paired checkboxes (line/oval ruler,
 * mirror/rotate symmetry) uncheck each other, so at most one of each pair stays on.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.databinding.ViewToolMenuBinding;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.ColorPipette;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.PenCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.palette.BrushEraser;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.menu.main.activity.YoutubePlayerActivity;
import com.miratia.drawingboard.menu.main.listener.OnBackKeyHandleListener;

import java.util.Locale;

/**
 * One instance is the single listener for clicks, long clicks, touches, switches, the radio group
 * and the seek bars, and each callback dispatches on the view id.
 */
public class MenuViewTool extends LinearLayout
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnLongClickListener, OnBackKeyHandleListener {

    private final PaintCanvasView mPaintCanvasView;
    private final ShortCutMenuView mShortCutMenuView;
    private final ToggleEraserButton mToggleEraserButton;
    private final ShortCutMenuView.OnShortCutMenuActionListener mOnShortCutMenuActionListener;
    private final ViewToolMenuBinding mBinding;
    /**
     * Eraser brush from Palette, whose min and max thickness set the seek bar offset: progress =
     * thickness - min.
     */
    private final BrushEraser mBrushEraser;

    /**
     * Null until the first long press; any running animator is cancelled before a new one starts,
     * so only one sweep moves the thickness at a time.
     */
    private ObjectAnimator mAnimatorAutoChangeThickness;

    /**
     * Set to true each time updateThickness schedules the hide runnable and cleared only when that
     * runnable runs; the stop-tracking and detach handlers check it to hide the preview early.
     */
    private boolean mIsRunningStopPreviewPencilRunnable;

    /**
     * Ends the temporary pencil preview and asks the canvas to redraw on the next animation frame.
     */
    private final Runnable mStopPreviewPencilRunnable = new Runnable() {
        @Override
        public void run() {
            mIsRunningStopPreviewPencilRunnable = false;
            mPaintCanvasView.setPreviewPencil(false);
            ViewCompat.postInvalidateOnAnimation(mPaintCanvasView);
        }
    };

    public MenuViewTool(Context context, PaintCanvasView paintCanvasView, ShortCutMenuView shortCutMenuView,
                        ToggleEraserButton toggleEraserButton, ShortCutMenuView.OnShortCutMenuActionListener onShortCutMenuActionListener) {
        super(context);

        mPaintCanvasView = paintCanvasView;
        mShortCutMenuView = shortCutMenuView;
        mToggleEraserButton = toggleEraserButton;
        mOnShortCutMenuActionListener = onShortCutMenuActionListener;
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_tool_menu, this, true);

        // A clickable root takes taps that land on empty areas of the panel, so they do not reach
        // views behind it.
        mBinding.getRoot().setClickable(true);
        mBinding.viewToolMenuBtnColorPlette.setOnClickListener(this);

        // 커서
        mBinding.viewToolMenuBtnCursor.setOnClickListener(this);
        // Applies the stored cursor mode to the canvas and the label before any user input.
        updateCursorMode();


        // The state is set before the listener is attached, so this initial value does not call
        // showCursor a second time.
        mBinding.viewToolMenuSwitchPentool.setChecked(CursorManager.getInstance().isShownCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN_TOOL));
        mBinding.viewToolMenuSwitchPentool.setOnCheckedChangeListener(this);

        // 펜지우개 토글
        mBinding.viewToolMenuBtnPenToggle.setOnClickListener(this);
        updatePenToggleMode();

        // 캔버스 회전
        mBinding.viewToolMenuSwitchRotateCanvas.setChecked(SettingEnvironment.IS_CANVAS_ROTATION);
        mBinding.viewToolMenuSwitchRotateCanvas.setOnCheckedChangeListener(this);

        // 저장된 팔래트 적용
        mBinding.viewToolMenuSwitchSavePalette.setChecked(SettingEnvironment.IS_SAVE_PALETTE);
        mBinding.viewToolMenuSwitchSavePalette.setOnCheckedChangeListener(this);

        // The pen-only row stays hidden and unwired on devices where EtcUtils reports no stylus
        // support.
        if (EtcUtils.isSupportStylusPen(context)) {
            mBinding.viewToolMenuDividerPenOnly.setVisibility(View.VISIBLE);
            mBinding.viewToolMenuLlPenOnly.setVisibility(View.VISIBLE);
            mBinding.viewToolMenuSwitchPenOnly.setChecked(SettingEnvironment.IS_PEN_ONLY_MODE);
            mBinding.viewToolMenuSwitchPenOnly.setOnCheckedChangeListener(this);
        }

        // 지우개 종류
        if (((BrushEraser) Palette.getInstance(context).getBrush(Palette.BRUSH_TYPE.TYPE_ERASER)).isBlur()) {
            // The radio group is checked before its listener is attached, so this initial
            // selection does not toggle the eraser or write preferences.
            mBinding.viewToolMenuRgEraser.check(R.id.view_tool_menu_rb_eraser_blur);
        } else {
            mBinding.viewToolMenuRgEraser.check(R.id.view_tool_menu_rb_eraser_normal);
        }
        mBinding.viewToolMenuRgEraser.setOnCheckedChangeListener(this);


        // 지우개 사이즈
        mBrushEraser = (BrushEraser) Palette.getInstance(context).getBrush(Palette.BRUSH_TYPE.TYPE_ERASER);
        mBinding.viewToolMenuSeekbarThickness.setMax(mBrushEraser.getMaxThickness() - mBrushEraser.getMinThickness());
        mBinding.viewToolMenuSeekbarThickness.setProgress(mBrushEraser.getThickness() - mBrushEraser.getMinThickness());
        mBinding.viewToolMenuSeekbarThickness.setOnSeekBarChangeListener(this);
        mBinding.viewToolMenuTvEraserSize.setText(String.format(Locale.getDefault(), context.getString(R.string.size), mBinding.viewToolMenuSeekbarThickness.getProgress() + mBrushEraser.getMinThickness()));
        mBinding.viewToolMenuBtnMinusThickness.setOnClickListener(this);
        // Each thickness button gets three handlers: a click moves one step, a long click animates
        // to the limit, and a touch release stops that animation.
        mBinding.viewToolMenuBtnMinusThickness.setOnLongClickListener(this);
        mBinding.viewToolMenuBtnMinusThickness.setOnTouchListener(this);
        mBinding.viewToolMenuBtnPlusThickness.setOnClickListener(this);
        mBinding.viewToolMenuBtnPlusThickness.setOnLongClickListener(this);
        mBinding.viewToolMenuBtnPlusThickness.setOnTouchListener(this);

        // 손떨림 보정 레벨
        setKalmanLevel(SettingEnvironment.KALMAN_FILTER_LEVEL);
        // The shake level runs from 0 to 5; progress is set before the listener is attached, so no
        // preference is written here.
        mBinding.viewToolMenuSeekbarShake.setMax(5);
        mBinding.viewToolMenuSeekbarShake.setProgress(SettingEnvironment.KALMAN_FILTER_LEVEL);
        mBinding.viewToolMenuSeekbarShake.setOnSeekBarChangeListener(this);
        mBinding.viewToolMenuBtnMinusShake.setOnClickListener(this);
        mBinding.viewToolMenuBtnPlusShake.setOnClickListener(this);

        // 보조선긋기
        mBinding.viewToolMenuCbLineRuler.setChecked(SettingEnvironment.IS_SHOW_CURSOR_LINE_RULER);
        mBinding.viewToolMenuCbOvalRuler.setChecked(SettingEnvironment.IS_SHOW_CURSOR_OVAL_RULER);
        mBinding.viewToolMenuCbLineRuler.setOnCheckedChangeListener(this);
        mBinding.viewToolMenuCbOvalRuler.setOnCheckedChangeListener(this);

        // 대칭
        mBinding.viewToolMenuCbSymmetryMirror.setOnCheckedChangeListener(this);
        mBinding.viewToolMenuCbSymmetryRotate.setOnCheckedChangeListener(this);
        mBinding.viewToolMenuSeekbarSymmetry.setOnSeekBarChangeListener(this);

        SymmetricalCursor symmetricalCursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        // When the manager returns no symmetry cursor, neither box is checked, the seek bar is
        // disabled and the label reads off.
        if (symmetricalCursor != null) {
            if (symmetricalCursor.isRotateMode()) {
                mBinding.viewToolMenuCbSymmetryRotate.setChecked(true);
            } else {
                mBinding.viewToolMenuCbSymmetryMirror.setChecked(true);
            }

        } else {
            mBinding.viewToolMenuSeekbarSymmetry.setEnabled(false);
            mBinding.viewToolMenuTvSymmetry.setText(String.format(Locale.getDefault(), "%s(off)", context.getString(R.string.symmetry)));
        }

        mBinding.viewToolMenuBtnMinusSymmetry.setOnClickListener(this);
        mBinding.viewToolMenuBtnPlusSymmetry.setOnClickListener(this);

        // help
        mBinding.viewToolMenuBtnHelpCursor.setOnClickListener(this);
        mBinding.viewToolMenuBtnHelpPenToggle.setOnClickListener(this);
        mBinding.viewToolMenuBtnHelpPenTool.setOnClickListener(this);
        mBinding.viewToolMenuBtnHelpPenOnly.setOnClickListener(this);
        mBinding.viewToolMenuBtnHelpSaveBrush.setOnClickListener(this);
        mBinding.viewToolMenuBtnHelpRuler.setOnClickListener(this);


        // 자르기
        mBinding.viewToolMenuBtnCut.setOnClickListener(this);
        mBinding.viewToolMenuBtnHelpCut.setOnClickListener(this);

        // 복사
        mBinding.viewToolMenuBtnCopy.setOnClickListener(this);
        mBinding.viewToolMenuBtnHelpCopy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Cycles 0 → 1 → 2 → 0, saves the value, then updates the canvas and the label. For
        // example, from 2 the increment gives 3, which wraps to 0 (hidden).
        if (id == R.id.view_tool_menu_btn_cursor) {
            SettingEnvironment.CURSOR_MODE++;
            if (SettingEnvironment.CURSOR_MODE > 2) {
                SettingEnvironment.CURSOR_MODE = 0;
            }
            SharedPreferencesManager.getsInstance(getContext()).setIntValue("PREF_KEY_SETTING_CURSOR_MODE", SettingEnvironment.CURSOR_MODE);
            updateCursorMode();

        } else if (id == R.id.view_tool_menu_btn_pen_toggle) {
            // Same three-state cycle as the cursor mode; updatePenToggleMode also tells the
            // shortcut listener whether the toggle button is shown.
            SettingEnvironment.TOGGLE_PEN_MODE++;
            if (SettingEnvironment.TOGGLE_PEN_MODE > 2) {
                SettingEnvironment.TOGGLE_PEN_MODE = 0;
            }
            SharedPreferencesManager.getsInstance(getContext()).setIntValue("PREF_KEY_SETTING_TOGGLE_PEN_MODE", SettingEnvironment.TOGGLE_PEN_MODE);
            updatePenToggleMode();

        } else if (id == R.id.view_tool_menu_btn_color_plette) {
            if (mPaintCanvasView != null) {
                // showCursor returns the activated cursor, cast here to ColorPipette; when a
                // colour is picked, the eraser toggle button is refreshed through update().
                ColorPipette colorPipette = (ColorPipette) mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_COLOR_PIPETTE, true);
                colorPipette.setOnSelectColorFromColorPipetteListener(new ColorPipette.OnSelectColorFromColorPipetteListener() {
                    @Override
                    public void onChangeColor() {
                        mToggleEraserButton.update();
                    }
                });
            }
            if (mShortCutMenuView != null) {
                mShortCutMenuView.closeSubMenuIfOpened();
            }

        } else if (id == R.id.view_tool_menu_btn_minus_thickness) {
            // SeekBar clamps progress to 0..max, and its change callback already calls
            // updateThickness when the value moves. The explicit call also runs at the limits,
            // where progress stays the same and no callback fires, so the preview still appears.
            mBinding.viewToolMenuSeekbarThickness.setProgress(mBinding.viewToolMenuSeekbarThickness.getProgress() - 1);
            updateThickness(mBinding.viewToolMenuSeekbarThickness.getProgress() + mBrushEraser.getMinThickness());

        } else if (id == R.id.view_tool_menu_btn_plus_thickness) {
            mBinding.viewToolMenuSeekbarThickness.setProgress(mBinding.viewToolMenuSeekbarThickness.getProgress() + 1);
            updateThickness(mBinding.viewToolMenuSeekbarThickness.getProgress() + mBrushEraser.getMinThickness());

        } else if (id == R.id.view_tool_menu_btn_plus_shake) {
            // Clamped to the bar's max (5). setProgress then fires onProgressChanged, which saves
            // the level and updates the label.
            int progress = mBinding.viewToolMenuSeekbarShake.getProgress() + 1;
            if (progress > mBinding.viewToolMenuSeekbarShake.getMax()) {
                progress = mBinding.viewToolMenuSeekbarShake.getMax();
            }
            mBinding.viewToolMenuSeekbarShake.setProgress(progress);

        } else if (id == R.id.view_tool_menu_btn_minus_shake) {
            int progress = mBinding.viewToolMenuSeekbarShake.getProgress() - 1;
            progress = Math.max(progress, 0);
            mBinding.viewToolMenuSeekbarShake.setProgress(progress);

        } else if (id == R.id.view_tool_menu_btn_help_cursor) {
            // Works in two steps: a yes/no popup, then a single-choice list of two cursor types,
            // each opening a different video.
            AlertPopup alertPopup = new AlertPopup(getContext());
            alertPopup.setMessage(R.string.do_you_want_to_watch_the_help_video5);
            alertPopup.setNegativeButton(R.string.no, null);
            alertPopup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // -1 leaves no item preselected. Index 0 passes the first video id and any
                    // other index passes the second; the list is dismissed before the player
                    // activity starts.
                    builder.setSingleChoiceItems(new String[]{"A Type", "B Type"}, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), YoutubePlayerActivity.class);
                            intent.putExtra(YoutubePlayerActivity.BUNDLE_ARG_VIDEO_ID, which == 0 ? "ETIrftwuRgc" : "ZveDJ2-3gG0");
                            getContext().startActivity(intent);
                        }
                    });
                    builder.show();
                }
            });
            alertPopup.show();

        } else if (id == R.id.view_tool_menu_btn_help_pen_toggle) {
            showHelpDialog(R.string.do_you_want_to_watch_the_help_video4, "MknGV-xiQec");

        } else if (id == R.id.view_tool_menu_btn_help_pen_tool) {
            showHelpDialog(R.string.do_you_want_to_watch_the_help_video3, "VZO-1fBMD5E");

        } else if (id == R.id.view_tool_menu_btn_help_pen_only) {
            AlertPopup alertPopup = new AlertPopup(getContext());
            alertPopup.setMessage(R.string.pen_mode_guide);
            alertPopup.setPositiveButton(R.string.confirm, null);
            alertPopup.show();

        } else if (id == R.id.view_tool_menu_btn_help_save_brush) {
            AlertPopup alertPopup = new AlertPopup(getContext());
            alertPopup.setMessage(R.string.save_brush_guide);
            alertPopup.setPositiveButton(R.string.confirm, null);
            alertPopup.show();


        } else if (id == R.id.view_tool_menu_btn_help_ruler) {
            showHelpDialog(R.string.do_you_want_to_watch_the_help_video2, "CI4U7bZNA28");

        } else if (id == R.id.view_tool_menu_btn_minus_symmetry) {
            // The bar is disabled while both symmetry boxes are off, and the buttons then do
            // nothing.
            if (!mBinding.viewToolMenuSeekbarSymmetry.isEnabled()) return;

            int progress = mBinding.viewToolMenuSeekbarSymmetry.getProgress() - 1;
            progress = Math.max(progress, 0);
            mBinding.viewToolMenuSeekbarSymmetry.setProgress(progress);

        } else if (id == R.id.view_tool_menu_btn_plus_symmetry) {
            if (!mBinding.viewToolMenuSeekbarSymmetry.isEnabled()) return;

            int progress = mBinding.viewToolMenuSeekbarSymmetry.getProgress() + 1;
            progress = Math.min(progress, mBinding.viewToolMenuSeekbarSymmetry.getMax());
            mBinding.viewToolMenuSeekbarSymmetry.setProgress(progress);

        } else if (id == R.id.view_tool_menu_btn_cut) {
            if (mPaintCanvasView != null) {
                mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_CUT, true);
            }
            if (mShortCutMenuView != null) {
                mShortCutMenuView.closeSubMenuIfOpened();
            }

        } else if (id == R.id.view_tool_menu_btn_help_cut) {
            showHelpDialog(R.string.do_you_want_to_watch_the_help_video2, "1VjrLLiJGzM");

        } else if (id == R.id.view_tool_menu_btn_copy) {
            if (mPaintCanvasView != null) {
                mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_COPY, true);
            }
            if (mShortCutMenuView != null) {
                mShortCutMenuView.closeSubMenuIfOpened();
            }

        } else if (id == R.id.view_tool_menu_btn_help_copy) {
            showHelpDialog(R.string.do_you_want_to_watch_the_help_video2, "HeEGom7wr4Q");
        }
    }

    /**
     * Asks with a yes/no popup; only yes starts YoutubePlayerActivity, with the given id in
     * BUNDLE_ARG_VIDEO_ID.
     */
    private void showHelpDialog(int resource, final String youtubeVideoId) {
        AlertPopup alertPopup = new AlertPopup(getContext());
        alertPopup.setMessage(resource);
        alertPopup.setNegativeButton(R.string.no, null);
        alertPopup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), YoutubePlayerActivity.class);
                intent.putExtra(YoutubePlayerActivity.BUNDLE_ARG_VIDEO_ID, youtubeVideoId);
                getContext().startActivity(intent);
            }
        });
        alertPopup.show();
    }

    /**
     * Always returns false; this panel takes no action of its own on the back key.
     */
    @Override
    public boolean onHandleBackKey() {
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();
        if (id == R.id.view_tool_menu_switch_pentool) {
            if (mPaintCanvasView != null) {
                // The pen-tool cursor is shown or hidden directly with the switch; no preference
                // is written here.
                mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN_TOOL, isChecked);
            }
        } else if (id == R.id.view_tool_menu_switch_rotate_canvas) {
            // Turning rotation off first restores the canvas to its screen size, then the flag is
            // cleared and saved.
            if (!isChecked) {
                mPaintCanvasView.restoreScreenSize();
            }
            // 캔버스 회전 설정 관련
            SettingEnvironment.IS_CANVAS_ROTATION = isChecked;
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_SETTING_CANVAS_ROTATION", isChecked);

        } else if (id == R.id.view_tool_menu_switch_save_palette) {
            SettingEnvironment.IS_SAVE_PALETTE = isChecked;
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_SETTING_IS_SAVE_PALETTE", isChecked);

            // Turning this on saves the current palette and the eraser mode at once; turning it
            // off clears the saved palette properties.
            if (isChecked) {
                Palette.getInstance(getContext()).saveProperties();
                mToggleEraserButton.saveEraserModeProperty();
            } else {
                Palette.getInstance(getContext()).clearProperties();
            }

        } else if (id == R.id.view_tool_menu_switch_pen_only) {
            // The canvas is updated before the global flag and the preference are written.
            mPaintCanvasView.setPenOnly(isChecked);
            SettingEnvironment.IS_PEN_ONLY_MODE = isChecked;
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_SETTING_IS_PEN_MODE", isChecked);

        } else if (id == R.id.view_tool_menu_cb_line_ruler) {
            // Checking this box unchecks the oval box, which runs this method again for the oval
            // box with false and hides its cursor, so at most one ruler is shown.
            if (isChecked) {
                mBinding.viewToolMenuCbOvalRuler.setChecked(false);
            }
            if (mPaintCanvasView != null) {
                mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_LINE_RULER, isChecked);
            }

        } else if (id == R.id.view_tool_menu_cb_oval_ruler) {
            if (isChecked) {
                mBinding.viewToolMenuCbLineRuler.setChecked(false);
            }
            if (mPaintCanvasView != null) {
                mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_OVAL_RULER, isChecked);
            }

        } else if (id == R.id.view_tool_menu_cb_symmetry_mirror) {
            // Unchecking rotate runs this method again for the rotate box with false; mirror is
            // already checked by then, so that inner pass keeps the symmetry cursor shown and the
            // bar enabled.
            if (isChecked) {
                mBinding.viewToolMenuCbSymmetryRotate.setChecked(false);
            }
            if (mPaintCanvasView != null) {
                // The symmetry cursor stays shown while either box is checked and is hidden only
                // when both are off.
                SymmetricalCursor symmetricalCursor =
                        (SymmetricalCursor) mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY,
                                mBinding.viewToolMenuCbSymmetryMirror.isChecked() || mBinding.viewToolMenuCbSymmetryRotate.isChecked());
                if (isChecked) {
                    symmetricalCursor.setRotateMode(false);

                    // The listener is detached while resetting progress and max, so the
                    // intermediate values are not pushed into the cursor as line counts.
                    mBinding.viewToolMenuSeekbarSymmetry.setOnSeekBarChangeListener(null);
                    mBinding.viewToolMenuSeekbarSymmetry.setProgress(0);
                    mBinding.viewToolMenuSeekbarSymmetry.setMax(symmetricalCursor.getMaxLineCount() - 1);
                    mBinding.viewToolMenuSeekbarSymmetry.setOnSeekBarChangeListener(this);
                    // The listener is attached again before this call, so onProgressChanged writes
                    // the same count back to the cursor. For example, lineCount 4 sets progress 3,
                    // and maxLineCount 8 gives a max of 7.
                    mBinding.viewToolMenuSeekbarSymmetry.setProgress(symmetricalCursor.getLineCount() - 1);

                    mBinding.viewToolMenuTvSymmetry.setText(String.format(Locale.getDefault(), "%s(%d)",
                            getContext().getString(R.string.symmetry), symmetricalCursor.getLineCount()));
                }
            }
            // When both boxes are off, setProgress(0) can still fire onProgressChanged, which sets
            // the line count to 1 if the manager still returns a cursor and writes "(1)". The
            // "(off)" label is written afterwards, so it is the text that remains.
            boolean isChkEnabled = mBinding.viewToolMenuCbSymmetryMirror.isChecked() || mBinding.viewToolMenuCbSymmetryRotate.isChecked();
            mBinding.viewToolMenuSeekbarSymmetry.setEnabled(isChkEnabled);
            if (!isChkEnabled) {
                mBinding.viewToolMenuSeekbarSymmetry.setProgress(0);
                mBinding.viewToolMenuTvSymmetry.setText(String.format(Locale.getDefault(), "%s(off)", getContext().getString(R.string.symmetry)));
            }

        } else if (id == R.id.view_tool_menu_cb_symmetry_rotate) {
            // Same flow as the mirror branch with the roles swapped; the cursor is put in rotate
            // mode.
            if (isChecked) {
                mBinding.viewToolMenuCbSymmetryMirror.setChecked(false);
            }
            if (mPaintCanvasView != null) {
                SymmetricalCursor symmetricalCursor =
                        (SymmetricalCursor) mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY,
                                mBinding.viewToolMenuCbSymmetryMirror.isChecked() || mBinding.viewToolMenuCbSymmetryRotate.isChecked());
                if (isChecked) {
                    symmetricalCursor.setRotateMode(true);

                    mBinding.viewToolMenuSeekbarSymmetry.setOnSeekBarChangeListener(null);
                    mBinding.viewToolMenuSeekbarSymmetry.setProgress(0);
                    mBinding.viewToolMenuSeekbarSymmetry.setMax(symmetricalCursor.getMaxLineCount() - 1);
                    mBinding.viewToolMenuSeekbarSymmetry.setOnSeekBarChangeListener(this);
                    mBinding.viewToolMenuSeekbarSymmetry.setProgress(symmetricalCursor.getLineCount() - 1);

                    mBinding.viewToolMenuTvSymmetry.setText(String.format(Locale.getDefault(), "%s(%d)",
                            getContext().getString(R.string.symmetry), symmetricalCursor.getLineCount()));
                }
            }
            boolean isChkEnabled = mBinding.viewToolMenuCbSymmetryMirror.isChecked() || mBinding.viewToolMenuCbSymmetryRotate.isChecked();
            mBinding.viewToolMenuSeekbarSymmetry.setEnabled(isChkEnabled);
            if (!isChkEnabled) {
                mBinding.viewToolMenuSeekbarSymmetry.setProgress(0);
                mBinding.viewToolMenuTvSymmetry.setText(String.format(Locale.getDefault(), "%s(off)", getContext().getString(R.string.symmetry)));
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.view_tool_menu_rg_eraser) {
            // The eraser toggle is switched before the blur type changes. Any other checkedId,
            // such as -1 after clearCheck, returns before the preference is written.
            mToggleEraserButton.togglePenEraser(true);
            if (checkedId == R.id.view_tool_menu_rb_eraser_normal) {
                SettingEnvironment.IS_BLURRED_ERASER = false;
                mBrushEraser.setBlur(false);
            } else if (checkedId == R.id.view_tool_menu_rb_eraser_blur) {
                SettingEnvironment.IS_BLURRED_ERASER = true;
                mBrushEraser.setBlur(true);
            } else {
                return;
            }
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_SETTING_IS_BLURRED_ERASER", SettingEnvironment.IS_BLURRED_ERASER);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final int id = seekBar.getId();
        if (id == R.id.view_tool_menu_seekbar_thickness) {
            // Adds the minimum back to the bar position. For example, progress 0 with min 1 gives
            // thickness 1.
            final int thickness = progress + mBrushEraser.getMinThickness();
            updateThickness(thickness);

        } else if (id == R.id.view_tool_menu_seekbar_shake) {
            // Stores the level globally, saves it and refreshes the label; the value 0 reads as
            // off.
            SettingEnvironment.KALMAN_FILTER_LEVEL = progress;
            SharedPreferencesManager.getsInstance(getContext()).setIntValue("PREF_KEY_SETTING_KALMAN_FILTER_LEVEL", progress);
            setKalmanLevel(progress);

        } else if (id == R.id.view_tool_menu_seekbar_symmetry) {
            SymmetricalCursor symmetricalCursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
            if (symmetricalCursor != null) {
                // The bar is zero-based, so progress 0 means one line and progress 3 means four.
                int countLine = progress + 1;
                symmetricalCursor.setLineCount(countLine);
                mBinding.viewToolMenuTvSymmetry.setText(String.format(Locale.getDefault(), "%s(%d)", getContext().getString(R.string.symmetry), countLine));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        final int id = seekBar.getId();
        // When the user stops dragging thickness, any pending delayed hide is cancelled and the
        // preview is hidden right away.
        if (id == R.id.view_tool_menu_seekbar_thickness) {
            if (mIsRunningStopPreviewPencilRunnable) {
                removeCallbacks(mStopPreviewPencilRunnable);

                mPaintCanvasView.setPreviewPencil(false);
                ViewCompat.postInvalidateOnAnimation(mPaintCanvasView);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int id = v.getId();
        // Long press on minus targets the minimum and long press on plus targets the maximum;
        // other views return false so the event is not consumed.
        final float beforeThickness = mBrushEraser.getThickness();
        final float targetThickness;
        if (id == R.id.view_tool_menu_btn_minus_thickness) {
            targetThickness = mBrushEraser.getMinThickness();
        } else if (id == R.id.view_tool_menu_btn_plus_thickness) {
            targetThickness = mBrushEraser.getMaxThickness();
        } else {
            return false;
        }

        if (mAnimatorAutoChangeThickness != null) {
            mAnimatorAutoChangeThickness.cancel();
        }
        // A sweep across the full range takes 3000 ms and shorter distances take proportionally
        // less. For example, min 1, max 50 and current 25 going to 50 gives 3000 × 25 / 49 ≈
        // 1530.6, truncated to 1530 ms.
        float time = 3000f * Math.abs(targetThickness - beforeThickness) / (mBrushEraser.getMaxThickness() - mBrushEraser.getMinThickness());
        // The animator drives the "autoThickness" property, which resolves to setAutoThickness
        // below, with evenly spaced float values.
        mAnimatorAutoChangeThickness = ObjectAnimator.ofFloat(this, "autoThickness", new float[] { beforeThickness, targetThickness });
        mAnimatorAutoChangeThickness.setDuration((long) time);
        mAnimatorAutoChangeThickness.setInterpolator(new LinearInterpolator());
        mAnimatorAutoChangeThickness.start();

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // Releasing or cancelling a press on either thickness button stops a running long-press
        // sweep at its current value.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            final int id = v.getId();
            if (id == R.id.view_tool_menu_btn_minus_thickness || id == R.id.view_tool_menu_btn_plus_thickness) {
                if (mAnimatorAutoChangeThickness != null) {
                    mAnimatorAutoChangeThickness.cancel();
                }
            }
        }
        // Returns false so the button's normal click and long-click handling still run.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels a pending delayed hide and clears the preview at once, so the canvas does not
        // keep showing the preview after this panel leaves the window.
        if (mIsRunningStopPreviewPencilRunnable) {
            removeCallbacks(mStopPreviewPencilRunnable);

            mPaintCanvasView.setPreviewPencil(false);
            ViewCompat.postInvalidateOnAnimation(mPaintCanvasView);
        }
    }

    // Setter for the "autoThickness" property animated in onLongClick
    @SuppressWarnings("unused")
    private void setAutoThickness(float thickness) {
        // The animated float is rounded to a whole thickness. For example, 12.6 becomes 13, which
        // with min 1 puts the bar at 12.
        int thicknessInt = Math.round(thickness);
        mBinding.viewToolMenuSeekbarThickness.setProgress(thicknessInt - mBrushEraser.getMinThickness());
        updateThickness(thicknessInt);
    }

    private void updateThickness(int thickness) {
        DebugLog.d("YYS", "updateThickness(" + thickness + ")");
        // This is the single place where the eraser thickness and its label are written; the bar,
        // the buttons and the animation all call it.
        mBrushEraser.setThickness(thickness);
        mBinding.viewToolMenuTvEraserSize.setText(String.format(Locale.getDefault(), getContext().getString(R.string.size), thickness));

        // (이전 상태의 지우개로 전환하면서)펜지우개 갱신
        mToggleEraserButton.togglePenEraser(true);
        mToggleEraserButton.update();

          // 캔버스 일시적으로 펜 프리뷰 표시하고, 약간의 딜레이 주고 지우기
        mPaintCanvasView.setPreviewPencil(true);
        removeCallbacks(mStopPreviewPencilRunnable);
        postDelayed(mStopPreviewPencilRunnable, 700);
        mIsRunningStopPreviewPencilRunnable = true;
        ViewCompat.postInvalidateOnAnimation(mPaintCanvasView);
    }

    private void setKalmanLevel(int kalmanLevel) {
        // Positive levels show the number, for example "(3)"; level 0 shows "(off)".
        if (kalmanLevel > 0) {
            mBinding.viewToolMenuTvShakeLevel.setText(String.format(Locale.getDefault(), "%s(%d)", getResources().getString(R.string.shake_compensation), kalmanLevel));
        } else {
            mBinding.viewToolMenuTvShakeLevel.setText(String.format(Locale.getDefault(), "%s(off)", getResources().getString(R.string.shake_compensation)));
        }
    }

    private void updateCursorMode() {
        if (mPaintCanvasView != null) {
            // The pen cursor is shown for modes 1 and 2 and hidden for mode 0; it is then fetched
            // from the manager and null-checked before its style is set.
            mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN, SettingEnvironment.CURSOR_MODE != 0);
        }

        PenCursor penCursor = (PenCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_PEN);
        // Mode 1 puts the pen cursor in old mode and labels it type A, mode 2 uses the other style
        // and labels it type B, and mode 0 only updates the button and label. Any other value
        // changes nothing.
        switch (SettingEnvironment.CURSOR_MODE) {
            case 1:
                if (penCursor != null) penCursor.setIsOldMode(true);
                mBinding.viewToolMenuBtnCursor.setSelected(true);
                mBinding.viewToolMenuTvCursor.setText(R.string.type_a);
                break;

            case 2:
                if (penCursor != null) penCursor.setIsOldMode(false);
                mBinding.viewToolMenuBtnCursor.setSelected(true);
                mBinding.viewToolMenuTvCursor.setText(R.string.type_b);
                break;

            case 0:
                mBinding.viewToolMenuBtnCursor.setSelected(false);
                mBinding.viewToolMenuTvCursor.setText(R.string.hidden);
                break;
        }

    }

    private void updatePenToggleMode() {
        // The button is marked selected and labelled type A or type B for modes 1 and 2, and
        // unselected and labelled hidden for mode 0.
        switch (SettingEnvironment.TOGGLE_PEN_MODE) {
            case 1:
                mBinding.viewToolMenuBtnPenToggle.setSelected(true);
                mBinding.viewToolMenuTvPenToggle.setText(R.string.type_a);
                break;

            case 2:
                mBinding.viewToolMenuBtnPenToggle.setSelected(true);
                mBinding.viewToolMenuTvPenToggle.setText(R.string.type_b);
                break;

            case 0:
                mBinding.viewToolMenuBtnPenToggle.setSelected(false);
                mBinding.viewToolMenuTvPenToggle.setText(R.string.hidden);
                break;

            default:
                // Values outside 0..2 return here, so the shortcut listener is not notified.
                return;
        }

        if (mOnShortCutMenuActionListener != null) {
            // Tells the shortcut menu to show the eraser toggle button for modes 1 and 2 and to
            // hide it for mode 0.
            mOnShortCutMenuActionListener.onToggleEraserButton(SettingEnvironment.TOGGLE_PEN_MODE != 0);
        }
    }
}
