/*
 * Builds and drives the brush settings panel of the drawing screen. It inflates a data-bound
 * layout and registers itself or small anonymous listeners on its sliders, plus/minus buttons,
 * radio groups and lists, then writes each change into the brush currently selected in the shared
 * Palette. Choosing a brush in the pen list runs selectBrush, which decides which sub-panels and
 * controls are shown or enabled and loads their values from that brush. Later edits go through
 * changeColor, changeAlpha, changeSubMenuLevel and the click and seek handlers, most of which end
 * in updatePreview; it redraws the preview and, when palette saving is on, schedules one delayed
 * save of the brush properties. Colors come from a fixed grid and from a recent-color list that is
 * loaded, added to and deleted from through asynchronous commands. Popups and tooltips are kept in
 * fields so that detaching from the window or handling the back key can close them.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.databinding.ViewSelectBrushMenuBinding;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.tooltip.Overlay;
import com.miratia.drawingboard.library.common.tooltip.ToolTip;
import com.miratia.drawingboard.library.common.tooltip.ToolTipManager;
import com.miratia.drawingboard.library.common.util.PreventDoubleClickUtil;
import com.miratia.drawingboard.library.common.widget.CircleBackgroundDrawable;
import com.miratia.drawingboard.library.common.widget.HorizontalSpacingItemDecoration;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.RecentChoiceColorManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.request.CmdAddColor;
import com.miratia.drawingboard.library.data.command.request.CmdDeleteColor;
import com.miratia.drawingboard.library.data.command.request.CmdGetColorList;
import com.miratia.drawingboard.library.data.command.response.ResAddColor;
import com.miratia.drawingboard.library.data.command.response.ResGetColorList;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.ColorItem;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.BrushAirV2;
import com.miratia.drawingboard.library.drawingtool.palette.BrushBallPenOutLine;
import com.miratia.drawingboard.library.drawingtool.palette.BrushBlur;
import com.miratia.drawingboard.library.drawingtool.palette.BrushCalligraphyVelocity;
import com.miratia.drawingboard.library.drawingtool.palette.BrushFillColor;
import com.miratia.drawingboard.library.drawingtool.palette.BrushGalaxy;
import com.miratia.drawingboard.library.drawingtool.palette.BrushGradient;
import com.miratia.drawingboard.library.drawingtool.palette.BrushLinearRainbow;
import com.miratia.drawingboard.library.drawingtool.palette.BrushMosaic;
import com.miratia.drawingboard.library.drawingtool.palette.BrushPaint;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.activity.MainActivity;
import com.miratia.drawingboard.menu.main.adapter.PenListAdapter;
import com.miratia.drawingboard.menu.main.adapter.RecentColorListAdapter;
import com.miratia.drawingboard.menu.main.adapter.SubPenListAdapter;
import com.miratia.drawingboard.menu.main.listener.OnBackKeyHandleListener;
import com.miratia.drawingboard.menu.main.listener.RecyclerItemClickListener;
import com.miratia.drawingboard.menu.main.popup.ChoiceTextColorPopup;
import com.miratia.drawingboard.menu.main.popup.ColorPickerPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MenuViewBrush extends LinearLayout implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, OnBackKeyHandleListener {
    /**
     * Color values shown in the fixed color grid, in this order, each wrapped in a ColorItem by
     * the constructor. The value at index 0 is never applied as a color, because a tap on grid
     * position 0 opens the color picker instead. The rest are passed as Android color ints to
     * changeColor, which also uses them to paint the swatch.
     */
    private static final int[] sColors = {
            0, -16777216, -9404272, -8943463, -9868951, -8355712, -5658199, -4144960,
            -2894893, -2302756, -3318692, -1015680, -360334, -1468806, -24454, -2354116, -65536, -5103070, -7667712,
            -16181, -18751, -38476, -60269, -3730043, -2396013, -24454, -32944, -40121, -47872, -29696, -23296, -10496,
            -256, -32, -1331, -329006, -4139, -6987, -9543, -1120086, -989556, -4343957, -1644806, -2572328, -2252579,
            -1146130, -2461482, -65281, -4565549, -7722014, -7077677, -6737204, -7667573, -8388480, -11861886, -9807155,
            -12042869, -8689426, -5374161, -8388864, -8586240, -16711936, -13447886, -6751336, -7278960, -16713062,
            -16711809, -12799119, -13726889, -14513374, -16744448, -16751616, -6632142, -9728477, -8355840, -11179217,
            -10039894, -4211569, -14634326, -16741493, -16744320, -16711681, -2031617, -5247250, -8388652, -12525360,
            -12004916, -16724271, -10510688, -12143948, -5192482, -5185306, -5383962, -7876885, -7876870, -16728065,
            -14774017, -10185235, -8689426, -12490271, -16777011, -16777077, -16777088, -15132304, -1828, -5171, -6972,
            -8531, -274767, -663885, -2180985, -2968436, -4419697, -744352, -2448096, -4684277, -3308225, -2987746,
            -7650029, -6270419, -5952982, -8388608, -1, -1286, -983056, -655366, -983041, -984833, -460545, -657931,
            -2578, -657956, -133658, -1296, -16, -332841, -331546, -3851, -6943
    };
    /**
     * Generated binding for the inflated layout; every child view, including those in included
     * sub-layouts such as the outline, gradient, shape and seekbar panels, is reached through it.
     */
    private final ViewSelectBrushMenuBinding mBinding;
    /**
     * External eraser toggle whose update() is called after changes that can affect its look:
     * color, alpha, thickness, eraser mode and brush selection.
     */
    private ToggleEraserButton mToggleEraserButton;
    /**
     * Used only by the close button, which asks it to close its sub menu if one is open.
     */
    private ShortCutMenuView mShortCutMenuView;
    /**
     * Brush being edited. selectBrush replaces it, and most handlers cast it to a concrete brush
     * class chosen by its type. The outline and rainbow plus/minus buttons cast it without
     * checking the type, so their panels must only be visible while that brush type is selected.
     */
    private AbstractBrush mCurrentBrush;
    private PenListAdapter mPenListAdapter;
    /**
     * Lists the sub-pen variants of the current brush. A selected position of -1 means a custom
     * brush file is in use instead of a variant.
     */
    private SubPenListAdapter mSubPenListAdapter;
    /**
     * Adapter for the fixed color grid built from sColors.
     */
    private RecentColorListAdapter mGridColorAdapter;
    /**
     * Adapter for the recent colors loaded from storage; it shares its list with
     * RecentChoiceColorManager.
     */
    private RecentColorListAdapter mRecentColorListAdapter;
    /**
     * Canvas that receives the current brush through setCurrentBrush; its original scale is also
     * given to the preview view.
     */
    private PaintCanvasView mPaintCanvasView;
    /**
     * The popups below are stored so onDetachedFromWindow can dismiss any that are still open.
     */
    private ColorPickerPopup mColorPickerPopup;
    private PopupWindow mCustomBrushPopupWindow;
    private PopupWindow mBrushSettingWindow;
    private ToolTipManager mToolTipManager;
    private AlertPopup mDelColorPopup;
    private ChoiceTextColorPopup mChoiceTextColorPopup;
    /**
     * Corner radius of the color swatch drawn by setCurrentPenColor, read once from a dimension
     * resource.
     */
    private float radius;

    /**
     * Sets up the panel in a fixed order: read the swatch radius, inflate the layout, find or
     * default the brush, register listeners, build the pen, sub-pen and color lists, start the
     * recent-color load, then sync the eraser checkbox, draw mode and pen selection and schedule
     * the ad.
     */
    public MenuViewBrush(final Context context, PaintCanvasView canvasView, ToggleEraserButton eraserButton, ShortCutMenuView shortCutMenuView) {
        super(context);

        // Must be read before the first setCurrentPenColor call below, which builds the swatch
        // shape from this radius.
        radius = context.getResources().getDimension(R.dimen.x15);
        // Inflates with attach set to true, so the layout becomes a child of this LinearLayout. A
        // clickable root consumes touches so they do not pass through the panel to views behind
        // it.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_select_brush_menu, this, true);
        mBinding.getRoot().setClickable(true);

        if (mToggleEraserButton != null) {
            return;
        }
        mToggleEraserButton = eraserButton;
        mShortCutMenuView = shortCutMenuView;
        // Falls back to the ballpen when the Palette has no brush selected; the rest of the
        // constructor dereferences mCurrentBrush without a null check.
        mCurrentBrush = Palette.getInstance(context).selectedBrush();
        if (mCurrentBrush == null) {
            mCurrentBrush = Palette.getInstance(context).selectBrush(Palette.BRUSH_TYPE.TYPE_BALLPEN);
        }
        mPaintCanvasView = canvasView;

        // Registering this listener first matters: selectMode(..., false) at the end calls
        // check(), which fires onCheckedChanged, which in turn calls selectMode again with
        // alreadyChecked set to true.
        mBinding.viewSelectBrushMenuSelectBrushShpae.viewSelectPenPageRadiogroupMode
                .setOnCheckedChangeListener(this);

        // Gradient coverage slider runs from 0 to 100 percent; onProgressChanged maps that to a
        // coverage of 0 to 58.
        mBinding.viewSelectPenPageSeekbarGradient.setMax(100);
        mBinding.viewSelectPenPageSeekbarGradient.setOnSeekBarChangeListener(this);
        mBinding.viewSelectPenPageBtnMinusGradient.setOnClickListener(this);
        mBinding.viewSelectPenPageBtnPlusGradient.setOnClickListener(this);
        mBinding.viewSelectBrushMenuSelectBrushGradient.viewSelectPenPageRadiogroupGradient.setOnCheckedChangeListener(this);

        mBinding.viewSelectPenPageCheckboxEraserMode.setOnCheckedChangeListener(this);

        mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setOnSeekBarChangeListener(this);
        mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuBtnMinusSubMenu.setOnClickListener(this);
        mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuBtnPlusSubMenu.setOnClickListener(this);

        mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.setOnSeekBarChangeListener(this);
        mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineBtnMinusThickness.setOnClickListener(this);
        mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineBtnPlusThickness.setOnClickListener(this);
        mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineBtnStrokeColor.setOnClickListener(this);

        // Rainbow slider progress 0 to 9 stands for a color distance of 1 to 10, because every
        // handler adds 1. For example, progress 4 sets a distance of 5.
        mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.setMax(9);
        mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.setOnSeekBarChangeListener(this);
        mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageBtnMinusLinearRainbow.setOnClickListener(this);
        mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageBtnPlusLinearRainbow.setOnClickListener(this);

        mBinding.viewSelectBrushMenuBtnSetting.setOnClickListener(this);

        mBinding.viewSelectPenPageBtnRotate.setOnClickListener(this);

        // A tap selects the tapped pen's brush type through selectBrush; long presses are ignored.
        mPenListAdapter = new PenListAdapter(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                PenListAdapter.PenData penData = mPenListAdapter.getItem(pos);
                selectBrush(penData.getBrushType());
            }

            @Override
            public void onItemLongClick(int pos) {
            }
        });
        mBinding.viewSelectPenPageRecyclerviewPen.setHasFixedSize(true);

        // Two rows that scroll horizontally; the decoration adds a horizontal gap of dimension x5
        // between items.
        mBinding.viewSelectPenPageRecyclerviewPen.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false));
        mBinding.viewSelectPenPageRecyclerviewPen.setAdapter(mPenListAdapter);
        mBinding.viewSelectPenPageRecyclerviewPen.addItemDecoration(new HorizontalSpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.x5)));

        // A tap stores the sub-pen index in the brush and redraws the preview; the list itself is
        // filled in selectBrush.
        mSubPenListAdapter = new SubPenListAdapter(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                mCurrentBrush.setSelectSubPenIndex(pos);
                updatePreview();
            }

            @Override
            public void onItemLongClick(int pos) {
            }
        });
        mBinding.viewSelectPenPageRecyclerviewSubPen.setHasFixedSize(true);
        mBinding.viewSelectPenPageRecyclerviewSubPen.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mBinding.viewSelectPenPageRecyclerviewSubPen.setAdapter(mSubPenListAdapter);
        mBinding.viewSelectPenPageBtnCustomBrush.setOnClickListener(this);

        // A gradient stop tap makes its color current. The swatch is painted opaque by forcing the
        // alpha byte to 0xFF, and the stop's own alpha is shown on the alpha slider as a percent.
        // For example, an alpha byte of 128 gives round(128 * 100 / 255f) = round(50.2) = 50. The
        // mask after >> 24 removes the sign bits that the shift copies in for colors whose alpha
        // is 128 or more.
        mBinding.viewSelectBrushMenuSelectBrushGradient.viewSelectPenPageViewGradientSetting.setOnActionChangeRangeListener(new GradientRangeSettingView.OnActionChangeRangeListener() {
            @Override
            public void onClickStartColor(int color) {
                setCurrentPenColor(color | 0xFF000000);
                int alpha = Math.round(((color >> 24) & 0xff) * 100 / 255f);
                mBinding.viewSelectPenPageSeekbarAlpha.setProgress(alpha);
                mBinding.viewSelectPenPageTvAlpha.setText(String.format(getResources().getString(R.string.alpha_pen), alpha));
            }

            @Override
            public void onClickEndColor(int color) {
                setCurrentPenColor(color | 0xFF000000);
                int alpha = Math.round(((color >> 24) & 0xff) * 100 / 255f);
                mBinding.viewSelectPenPageSeekbarAlpha.setProgress(alpha);
                mBinding.viewSelectPenPageTvAlpha.setText(String.format(getResources().getString(R.string.alpha_pen), alpha));
            }
        });

        // Fill-color weight slider runs from 0 to 100 percent; onProgressChanged maps that to a
        // weight of 0 to 58.
        mBinding.viewSelectPenPageSeekbarColorfill.setMax(100);
        mBinding.viewSelectPenPageSeekbarColorfill.setOnSeekBarChangeListener(this);
        mBinding.viewSelectPenPageBtnMinusColorfill.setOnClickListener(this);
        mBinding.viewSelectPenPageBtnPlusColorfill.setOnClickListener(this);

        mBinding.viewSelectPenPageSeekbarThickness.setOnSeekBarChangeListener(this);
        mBinding.viewSelectPenPageSeekbarAlpha.setOnSeekBarChangeListener(this);
        mBinding.viewSelectPenPageBtnMinusAlpha.setOnClickListener(this);
        mBinding.viewSelectPenPageBtnPlusAlpha.setOnClickListener(this);
        mBinding.viewSelectPenPageBtnMinusThickness.setOnClickListener(this);
        mBinding.viewSelectPenPageBtnPlusThickness.setOnClickListener(this);
        mBinding.viewSelectPenPageBtnClose.setOnClickListener(this);
        mBinding.viewSelectPenPageBtnColorPicker.setOnClickListener(this);

        // A gradient brush paints the swatch with the color of the stop currently selected in the
        // gradient view; every other brush uses its own color.
        if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
            setCurrentPenColor(mBinding.viewSelectBrushMenuSelectBrushGradient.viewSelectPenPageViewGradientSetting.getSelectedPosColor());
        } else {
            setCurrentPenColor(mCurrentBrush.getColor());
        }

        // Wraps each sColors value in a ColorItem so the grid can use the same adapter class as
        // the recent list.
        ArrayList<ColorItem> list = new ArrayList<>();
        for (int i = 0; i < sColors.length; i++) {
            ColorItem colorItem = new ColorItem();
            colorItem.setColor(sColors[i]);
            list.add(colorItem);
        }

        mGridColorAdapter = new RecentColorListAdapter(
                new RecyclerItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        // Position 0 of the grid acts as the open-picker entry; any other position
                        // applies that cell's color.
                        if (pos == 0) {
                            showColorPickerDialog();
                        } else {
                            ColorItem colorItem = mGridColorAdapter.getItem(pos);
                            int color = colorItem.getColor();
                            changeColor(color);
                        }
                    }

                    @Override
                    public void onItemLongClick(int pos) {

                    }
                });
        mBinding.viewSelectPenPageGridviewColor.setHasFixedSize(true);
        mBinding.viewSelectPenPageGridviewColor.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false));
        mBinding.viewSelectPenPageGridviewColor.setAdapter(mGridColorAdapter);
        mGridColorAdapter.setData(list);

        // A tap on a recent color applies it; a long press asks for confirmation and then deletes
        // it from storage.
        mRecentColorListAdapter = new RecentColorListAdapter(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                ColorItem colorItem = mRecentColorListAdapter.getItem(pos);
                int color = colorItem.getColor();
                changeColor(color);
            }

            @Override
            public void onItemLongClick(final int position) {
                final ColorItem colorItem = mRecentColorListAdapter.getItem(position);
                mDelColorPopup = new AlertPopup(getContext());
                // The mask keeps only the 24 RGB bits, so the alpha is left out of the message.
                // For example, 0x80FF0000 is formatted as 0xFF0000 (16711680 in decimal) into the
                // delete_select_color string.
                mDelColorPopup.setMessage(Html.fromHtml(String.format(Locale.getDefault(), getContext().getString(R.string.delete_select_color),
                        colorItem.getColor() & 0xFFFFFF)));
                mDelColorPopup.setNegativeButton(R.string.cancel, null);
                mDelColorPopup.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the item's stored id. When the result code is 0, the item is
                        // removed from the adapter at the position captured when the long press
                        // happened, and also from the shared recent list.
                        CmdDeleteColor cmdDeleteColor = new CmdDeleteColor(getContext());
                        cmdDeleteColor.setId(colorItem.getId());
                        cmdDeleteColor.execute(new IRequestListener() {

                            @Override
                            public boolean onResponse(AbstractCommand cmd) {
                                int code = cmd.getResultCode();
                                if (code == 0) {
                                    mRecentColorListAdapter.removeItem(position);
                                    RecentChoiceColorManager.getInstance().getRecentColorList().remove(colorItem);
                                    ToastManager.getInstance(getContext()).show(R.string.deleted_selected_color);
                                }
                                return true;
                            }
                        });
                    }
                });
                mDelColorPopup.show();
            }
        });
        mBinding.viewSelectPenPageRecyclerviewColor.setHasFixedSize(true);
        mBinding.viewSelectPenPageRecyclerviewColor.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mBinding.viewSelectPenPageRecyclerviewColor.setAdapter(mRecentColorListAdapter);
        // Loads the stored recent colors asynchronously. When the result code is 0 and there is
        // data, the same list is handed to the shared manager and to the adapter, and the one-time
        // tooltip is offered only if the list is not empty.
        CmdGetColorList cmdGetColorList = new CmdGetColorList(context);
        cmdGetColorList.execute(new IRequestListener() {
            @Override
            public boolean onResponse(AbstractCommand cmd) {
                if (cmd.getResultCode() == 0) {
                    ResGetColorList getColorList = (ResGetColorList) cmd.getResponseData();
                    if (getColorList != null) {
                        RecentChoiceColorManager.getInstance().setRecentColorList(getColorList.getColorItemList());
                        mRecentColorListAdapter.setData(getColorList.getColorItemList());
                        if (mRecentColorListAdapter.getItemCount() > 0) {
                            showRecentColorToolTip();
                        }
                    }
                }
                return true;
            }
        });

        // The listener was registered earlier, so if this changes the checkbox state,
        // onCheckedChanged runs and writes the same value back into the brush.
        mBinding.viewSelectPenPageCheckboxEraserMode.setChecked(mCurrentBrush.isEraserMode());

        // Passing false makes selectMode check the matching radio button, which syncs the radio
        // group with the brush's stored draw mode.
        selectMode(mCurrentBrush.getDrawMode(), false);

        mPenListAdapter.selectItem(mCurrentBrush.getBrushType());

        // The ad is built later, on the first layout of the content view, because its size depends
        // on that view's width.
        createAdView(context);
    }

    /**
     * Saves the current brush's properties. updatePreview removes any pending run before posting a
     * new one, so a fast run of changes results in a single save 100 ms after the last change.
     */
    private final Runnable saveRunnerBrushProperties = new Runnable() {
        @Override
        public void run() {
            mCurrentBrush.saveProperties();
        }
    };

    /**
     * Runs each time the panel is attached. It hands the brush to the canvas and refreshes the
     * thickness and alpha controls and the swatch from the brush, since the brush may have changed
     * while the panel was detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCurrentBrush != null) {
            if (mPaintCanvasView != null) {
                mPaintCanvasView.setCurrentBrush(mCurrentBrush);
                // When palette saving is on, the stored eraser-toggle preference is reset to false
                // each time the panel attaches.
                if (SettingEnvironment.IS_SAVE_PALETTE) {
                    SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_TOGGLE_ERASER_MODE", false);
                }
            }

            mBinding.viewSelectPenPageTvThickness.setText(String.format(getResources().getString(R.string.thickness_pen), mCurrentBrush.getThickness()));

            // Thickness slider is zero-based. For example, min 1, max 50 and thickness 10 give max
            // 49 and progress 9, and the handlers add the min back.
            mBinding.viewSelectPenPageSeekbarThickness.setMax(mCurrentBrush.getMaxThickness() - mCurrentBrush.getMinThickness());
            mBinding.viewSelectPenPageSeekbarThickness.setProgress(mCurrentBrush.getThickness() - mCurrentBrush.getMinThickness());

            mBinding.viewSelectPenPageSeekbarAlpha.setMax(100);
            // Converts the 0–255 brush alpha to a 0–100 percent. For example, 128 becomes
            // round(128 * 100 / 255f) = 50.
            mBinding.viewSelectPenPageSeekbarAlpha.setProgress(Math.round(mCurrentBrush.getAlpha() * 100 / 255f));

            // For a gradient brush, the selected stop's color and alpha replace the brush alpha
            // set just above, as in the constructor's gradient callbacks.
            if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
                int colorGradient = mBinding.viewSelectBrushMenuSelectBrushGradient.viewSelectPenPageViewGradientSetting.getSelectedPosColor();
                setCurrentPenColor(colorGradient | 0xFF000000);
                int alpha = Math.round(((colorGradient >> 24) & 0xff) * 100 / 255f);
                mBinding.viewSelectPenPageSeekbarAlpha.setProgress(alpha);
                mBinding.viewSelectPenPageTvAlpha.setText(String.format(getResources().getString(R.string.alpha_pen), alpha));
            } else {
                setCurrentPenColor(mCurrentBrush.getColor());

                if (mToggleEraserButton != null) {
                    mToggleEraserButton.update();
                }

                int alpha = Math.round(mCurrentBrush.getAlpha() * 100 / 255f);
                mBinding.viewSelectPenPageSeekbarAlpha.setProgress(alpha);
                mBinding.viewSelectPenPageTvAlpha.setText(String.format(getResources().getString(R.string.alpha_pen), alpha));
            }

            // The preview draws at the canvas's original scale so its strokes match the canvas
            // size.
            mBinding.viewSelectPenPageViewPreview.setCanvasScale(mPaintCanvasView.getOriginalScale());
        }
    }

    /**
     * Dismisses each popup and stops any tooltip when the panel leaves the window, so none remains
     * open without its host view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mColorPickerPopup != null) {
            mColorPickerPopup.dismiss();
        }

        if (mCustomBrushPopupWindow != null) {
            mCustomBrushPopupWindow.dismiss();
        }

        if (mBrushSettingWindow != null) {
            mBrushSettingWindow.dismiss();
        }

        if (mDelColorPopup != null) {
            mDelColorPopup.dismiss();
        }

        if (mChoiceTextColorPopup != null) {
            mChoiceTextColorPopup.dismiss();
        }

        if (mToolTipManager != null) {
            mToolTipManager.stopToolTip();
        }
    }

    /**
     * Only the eraser-mode checkbox is handled; the brush change is redrawn in the preview and
     * mirrored on the external eraser toggle.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.view_select_pen_page_checkbox_eraser_mode) {
            mCurrentBrush.setEraserMode(isChecked);
            updatePreview();
            mToggleEraserButton.update();
        }
    }

    /**
     * Handles two radio groups. The mode group maps each radio button to a draw mode and returns
     * for any other id, such as the -1 sent when the group is cleared. The gradient group applies
     * only while a gradient brush is current.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Palette.DRAW_MODE drawMode;
        if (group.getId() == R.id.view_select_pen_page_radiogroup_mode) {
            if (checkedId == R.id.view_select_pen_page_radiobtn_normal_mode) {
                drawMode = Palette.DRAW_MODE.DRAW_NORMAL;
            } else if (checkedId == R.id.view_select_pen_page_radiobtn_line_mode) {
                drawMode = Palette.DRAW_MODE.DRAW_FIGURE_LINE;
            } else if (checkedId == R.id.view_select_pen_page_radiobtn_rect_mode) {
                drawMode = Palette.DRAW_MODE.DRAW_FIGURE_RECT;
            } else if (checkedId == R.id.view_select_pen_page_radiobtn_oval_mode) {
                drawMode = Palette.DRAW_MODE.DRAW_FIGURE_OVAL;
            } else {
                return;
            }
            // True tells selectMode the button is already checked, so it does not call check()
            // again and fire this listener a second time.
            selectMode(drawMode, true);
        } else if (group.getId() == R.id.view_select_pen_page_radiogroup_gradient) {
            if (mCurrentBrush != null) {
                if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
                    ((BrushGradient) mCurrentBrush).setLinearMode(checkedId == R.id.view_select_pen_page_radiobtn_gradient_linear);
                    updatePreview();
                }
            }
        }
    }

    /**
     * For the plus/minus buttons, setProgress clamps the value to the slider range and, being
     * programmatic, reaches onProgressChanged with fromUser false. The user-only branch there is
     * skipped, so these handlers read the clamped progress back and apply it to the brush
     * themselves.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_select_pen_page_btn_custom_brush) {
            if (PreventDoubleClickUtil.getInstance().isAvailableClick(v)) {
                showCustomBrushList(v);
            }
        } else if (id == R.id.view_select_pen_page_btn_color_picker) {
            if (PreventDoubleClickUtil.getInstance().isAvailableClick(v)) {
                showColorPickerDialog();
            }
        } else if (id == R.id.view_select_pen_page_btn_minus_thickness) {
            // At progress 0 the minus step clamps to 0, so the thickness becomes exactly the brush
            // minimum; at the max the plus step keeps the brush maximum.
            mBinding.viewSelectPenPageSeekbarThickness.setProgress(mBinding.viewSelectPenPageSeekbarThickness.getProgress() - 1);
            int value = mBinding.viewSelectPenPageSeekbarThickness.getProgress() + mCurrentBrush.getMinThickness();
            mCurrentBrush.setThickness(value);
            mBinding.viewSelectPenPageTvThickness.setText(String.format(getResources().getString(R.string.thickness_pen), value));
            updatePreview();
        } else if (id == R.id.view_select_pen_page_btn_plus_thickness) {
            mBinding.viewSelectPenPageSeekbarThickness.setProgress(mBinding.viewSelectPenPageSeekbarThickness.getProgress() + 1);
            int value = mBinding.viewSelectPenPageSeekbarThickness.getProgress() + mCurrentBrush.getMinThickness();
            mCurrentBrush.setThickness(value);
            mBinding.viewSelectPenPageTvThickness.setText(String.format(getResources().getString(R.string.thickness_pen), value));
            updatePreview();
        } else if (id == R.id.view_select_pen_page_btn_minus_alpha) {
            mBinding.viewSelectPenPageSeekbarAlpha.setProgress(mBinding.viewSelectPenPageSeekbarAlpha.getProgress() - 1);
            changeAlpha(mBinding.viewSelectPenPageSeekbarAlpha.getProgress());
        } else if (id == R.id.view_select_pen_page_btn_plus_alpha) {
            mBinding.viewSelectPenPageSeekbarAlpha.setProgress(mBinding.viewSelectPenPageSeekbarAlpha.getProgress() + 1);
            changeAlpha(mBinding.viewSelectPenPageSeekbarAlpha.getProgress());
        } else if (id == R.id.view_select_brush_menu_btn_minus_sub_menu) {
            // These bounds checks stop the level from leaving the range, and changeSubMenuLevel
            // runs only when the slider actually moves.
            if (mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.getProgress() > 0) {
                mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setProgress(mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.getProgress() - 1);
                changeSubMenuLevel(mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.getProgress());
            }
        } else if (id == R.id.view_select_brush_menu_btn_plus_sub_menu) {
            if (mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.getProgress() < mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.getMax()) {
                mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setProgress(mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.getProgress() + 1);
                changeSubMenuLevel(mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.getProgress());
            }
        } else if (id == R.id.view_select_pen_page_btn_close) {
            if (mShortCutMenuView != null) {
                mShortCutMenuView.closeSubMenuIfOpened();
            }
        } else if (id == R.id.view_select_pen_page_btn_minus_colorfill) {
            int progress = mBinding.viewSelectPenPageSeekbarColorfill.getProgress();
            if (progress > 0) {
                mBinding.viewSelectPenPageSeekbarColorfill.setProgress(progress - 1);
            }
        } else if (id == R.id.view_select_pen_page_btn_plus_colorfill) {
            int progress = mBinding.viewSelectPenPageSeekbarColorfill.getProgress();
            if (progress < mBinding.viewSelectPenPageSeekbarColorfill.getMax()) {
                mBinding.viewSelectPenPageSeekbarColorfill.setProgress(progress + 1);
            }
        } else if (id == R.id.view_select_pen_page_btn_minus_gradient) {
            int progress = mBinding.viewSelectPenPageSeekbarGradient.getProgress();
            if (progress > 0) {
                mBinding.viewSelectPenPageSeekbarGradient.setProgress(progress - 1);
            }
        } else if (id == R.id.view_select_pen_page_btn_plus_gradient) {
            int progress = mBinding.viewSelectPenPageSeekbarGradient.getProgress();
            if (progress < mBinding.viewSelectPenPageSeekbarGradient.getMax()) {
                mBinding.viewSelectPenPageSeekbarGradient.setProgress(progress + 1);
            }
        } else if (id == R.id.view_select_brush_outline_btn_stroke_color) {
            if (PreventDoubleClickUtil.getInstance().isAvailableClick(v)) {
                mChoiceTextColorPopup = new ChoiceTextColorPopup(getContext(), new ChoiceTextColorPopup.OnActionChoiceTextColorListener() {
                    @Override
                    public void onSelectedColor(int color) {
                        final BrushBallPenOutLine brush = (BrushBallPenOutLine) mCurrentBrush;
                        if (color == Integer.MAX_VALUE) {
                            mColorPickerPopup = new ColorPickerPopup(getContext(),
                                    brush.getColorOutline(),
                                    new ColorPickerPopup.OnColorChangedListener() {
                                        @Override
                                        public void onColorChanged(int color2) {
                                            brush.setColorOutline(color2);
                                            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineBtnStrokeColor.setBackground(new CircleBackgroundDrawable(
                                                    getResources().getDimensionPixelSize(R.dimen.y90),
                                                    color2,
                                                    getResources().getDimensionPixelSize(R.dimen.dp_2)));
                                            updatePreview();
                                        }
                                    });
                            mColorPickerPopup.show();
                        } else {
                            brush.setColorOutline(color);
                            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineBtnStrokeColor.setBackground(new CircleBackgroundDrawable(
                                    getResources().getDimensionPixelSize(R.dimen.y90),
                                    color,
                                    getResources().getDimensionPixelSize(R.dimen.dp_2)));
                            updatePreview();
                        }
                    }
                });
                mChoiceTextColorPopup.show();
            }
        } else if (id == R.id.view_select_brush_outline_btn_minus_thickness) {
            // Outline width slider is zero-based from getThicknessOutlineMin, so the thickness is
            // progress plus that minimum.
            final BrushBallPenOutLine ballPenOutLine = (BrushBallPenOutLine) mCurrentBrush;
            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.setProgress(mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.getProgress() - 1);
            int thickness = mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.getProgress() + ballPenOutLine.getThicknessOutlineMin();
            ballPenOutLine.setThicknessOutline(thickness);
            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineTvThickness.setText(String.format(getResources().getString(R.string.thickness_outline), thickness));
            updatePreview();
        } else if (id == R.id.view_select_brush_outline_btn_plus_thickness) {
            final BrushBallPenOutLine ballPenOutLine = (BrushBallPenOutLine) mCurrentBrush;
            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.setProgress(mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.getProgress() + 1);
            int thickness = mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.getProgress() + ballPenOutLine.getThicknessOutlineMin();
            ballPenOutLine.setThicknessOutline(thickness);
            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineTvThickness.setText(String.format(getResources().getString(R.string.thickness_outline), thickness));
            updatePreview();
        } else if (id == R.id.view_select_pen_page_btn_minus_linear_rainbow) {
            final BrushLinearRainbow linearRainbow = (BrushLinearRainbow) mCurrentBrush;
            mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.setProgress(mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.getProgress() - 1);
            int distanceValue = mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.getProgress() + 1;
            linearRainbow.setColorDistance(distanceValue);
            mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageTvLinearRainbow.setText(String.format(getResources().getString(R.string.color_distance), distanceValue));
            updatePreview();
        } else if (id == R.id.view_select_pen_page_btn_plus_linear_rainbow) {
            final BrushLinearRainbow linearRainbow = (BrushLinearRainbow) mCurrentBrush;
            mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.setProgress(mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.getProgress() + 1);
            int distanceValue = mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.getProgress() + 1;
            linearRainbow.setColorDistance(distanceValue);
            mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageTvLinearRainbow.setText(String.format(getResources().getString(R.string.color_distance), distanceValue));
            updatePreview();
        } else if (id == R.id.view_select_brush_menu_btn_setting) {
            if (PreventDoubleClickUtil.getInstance().isAvailableClick(v)) {
                showSettingPopup(v);
            }
        } else if (id == R.id.view_select_pen_page_btn_rotate) {
            if (mCurrentBrush instanceof BrushPaint) {
                ((BrushPaint) mCurrentBrush).setDrawWithDegree(!((BrushPaint) mCurrentBrush).isDrawWithDegree());
                v.setSelected(((BrushPaint) mCurrentBrush).isDrawWithDegree());
                updatePreview();
            }
        }
    }

    /**
     * The first block reacts only to user drags and handles thickness, alpha, sub-menu level,
     * outline width and rainbow distance. The second block handles fill-color weight and gradient
     * coverage on every progress change, including programmatic ones from the plus/minus buttons
     * and from selectBrush.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mCurrentBrush != null && fromUser) {
            int id = seekBar.getId();
            if (id == R.id.view_select_pen_page_seekbar_thickness) {
                // Thickness is the brush minimum plus progress; for example, min 1 and progress 9
                // give 10.
                mCurrentBrush.setThickness(mCurrentBrush.getMinThickness() + progress);

                mBinding.viewSelectPenPageTvThickness.setText(String.format(getResources().getString(R.string.thickness_pen), (mCurrentBrush.getMinThickness() + progress)));

                if (mToggleEraserButton != null) {
                    mToggleEraserButton.update();
                }
                updatePreview();
            } else if (id == R.id.view_select_pen_page_seekbar_alpha) {
                changeAlpha(progress);
            } else if (id == R.id.view_select_brush_menu_seekbar_sub_menu) {
                changeSubMenuLevel(progress);
            } else if (id == R.id.view_select_brush_outline_sb_stroke_width) {
                if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_BALLPEN_OUTLINE) {
                    final BrushBallPenOutLine ballPenOutLine = (BrushBallPenOutLine) mCurrentBrush;
                    int thickness = progress + ballPenOutLine.getThicknessOutlineMin();
                    ballPenOutLine.setThicknessOutline(thickness);
                    mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineTvThickness.setText(String.format(getResources().getString(R.string.thickness_outline), thickness));
                    updatePreview();
                }
            } else if (id == R.id.view_select_pen_page_seekbar_linear_rainbow) {
                if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_LINEAR_RAINBOW) {
                    final BrushLinearRainbow linearRainbow = (BrushLinearRainbow) mCurrentBrush;
                    int distanceValue = progress + 1;
                    linearRainbow.setColorDistance(distanceValue);
                    mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageTvLinearRainbow.setText(String.format(getResources().getString(R.string.color_distance), distanceValue));
                    updatePreview();
                }
            }
        }

        if (seekBar.getId() == R.id.view_select_pen_page_seekbar_colorfill) {
            // Percent maps linearly to a weight of 0 to 58; for example, 50 gives 50 * 58 / 100 =
            // 29.0. Because selectBrush sets this slider from a rounded percent, a stored weight
            // of 30 shows as 52 and, if the progress changes, comes back as 30.16.
            if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_FILL_COLOR) {
                ((BrushFillColor) mCurrentBrush).setFillColorWeight(progress * 58.0 / 100.0);
                mBinding.viewSelectPenPageTvFillcolor.setText(String.format(Locale.getDefault(), getContext().getString(R.string.fillcolor_weight), progress));
                updatePreview();
            }
        } else if (seekBar.getId() == R.id.view_select_pen_page_seekbar_gradient) {
            // Same 0 to 58 mapping as the fill weight, applied to the gradient brush's coverage.
            if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
                ((BrushGradient) mCurrentBrush).setCoverage(progress * 58.0 / 100.0);
                mBinding.viewSelectPenPageTvGradient.setText(String.format(Locale.getDefault(), getContext().getString(R.string.fillcolor_weight), progress));
                updatePreview();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A running tooltip consumes the back key first. Next, an open custom-brush list gets to
     * handle back itself and is dismissed only when it declines. Returning false lets the caller
     * handle the key.
     */
    @Override
    public boolean onHandleBackKey() {
        if (mToolTipManager != null && mToolTipManager.stopToolTip()) {
            return true;
        }

        if (mCustomBrushPopupWindow != null && mCustomBrushPopupWindow.isShowing()) {
            CustomBrushListView listView = (CustomBrushListView) mCustomBrushPopupWindow.getContentView();
            if (listView != null && !listView.onBackPressed()) {
                mCustomBrushPopupWindow.dismiss();
                mCustomBrushPopupWindow = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Maps a draw mode to its radio button and returns early for any other mode, leaving the brush
     * unchanged. With alreadyChecked false it checks the button, which re-enters through
     * onCheckedChanged. It then stores the mode and redraws.
     */
    private void selectMode(Palette.DRAW_MODE mode, boolean alreadyChecked) {
        int radioId;
        switch (mode) {
            case DRAW_NORMAL:
                radioId = R.id.view_select_pen_page_radiobtn_normal_mode;
                break;
            case DRAW_FIGURE_LINE:
                radioId = R.id.view_select_pen_page_radiobtn_line_mode;
                break;
            case DRAW_FIGURE_RECT:
                radioId = R.id.view_select_pen_page_radiobtn_rect_mode;
                break;
            case DRAW_FIGURE_OVAL:
                radioId = R.id.view_select_pen_page_radiobtn_oval_mode;
                break;
            default:
                return;
        }

        if (!alreadyChecked) {
            mBinding.viewSelectBrushMenuSelectBrushShpae.viewSelectPenPageRadiogroupMode.check(radioId);
        }
        mCurrentBrush.setDrawMode(mode);
        updatePreview();

        // Fill-color weight controls are enabled only in normal draw mode; for example, choosing
        // rect mode disables all four of them.
        if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_FILL_COLOR) {
            boolean enable = mode == Palette.DRAW_MODE.DRAW_NORMAL;
            mBinding.viewSelectPenPageTvFillcolor.setEnabled(enable);
            mBinding.viewSelectPenPageBtnMinusColorfill.setEnabled(enable);
            mBinding.viewSelectPenPageBtnPlusColorfill.setEnabled(enable);
            mBinding.viewSelectPenPageSeekbarColorfill.setEnabled(enable);
        }
    }

    /**
     * Reconfigures the panel for a newly chosen brush. It first resets shared controls to
     * defaults, then shows one sub-panel through the view flipper: child 1 for gradient, 2 for the
     * level slider, 3 for outline, or 0 for shape modes. After that it sets enable states,
     * sub-pens, the custom-brush button, color overlays, slider ranges, the canvas brush, the
     * swatch and alpha, and the eraser state, and finally resyncs the mode radio group.
     */
    private void selectBrush(Palette.BRUSH_TYPE brushType) {
        mCurrentBrush = Palette.getInstance(getContext()).selectBrush(brushType);

        mBinding.viewSelectPenPageViewPreview.setCurrentBrushType(mCurrentBrush);

        mBinding.viewSelectPenPageTvThickness.setText(String.format(getResources().getString(R.string.thickness_pen), mCurrentBrush.getThickness()));

        // Defaults before the per-type branches: thickness shown, fill, speed guide and gradient
        // coverage hidden. The branches below change only what differs for their type.
        mBinding.viewSelectPenPageViewThickness.setVisibility(View.VISIBLE);
        mBinding.viewSelectPenPageViewFillcolorSetting.setVisibility(View.GONE);
        mBinding.viewSelectBrushMenuTvSpeedGuide.setVisibility(View.GONE);
        mBinding.viewSelectPenPageGradientCoverge.setVisibility(View.GONE);
        mBinding.viewSelectPenPageBtnRotate.setVisibility(brushType == Palette.BRUSH_TYPE.TYPE_STAMP ? VISIBLE : GONE);
        if (mCurrentBrush instanceof BrushPaint) {
            mBinding.viewSelectPenPageBtnRotate.setSelected(((BrushPaint) mCurrentBrush).isDrawWithDegree());
        }

        if (brushType == Palette.BRUSH_TYPE.TYPE_FILL_COLOR) {
            mBinding.viewSelectPenPageViewThickness.setVisibility(View.GONE);
            mBinding.viewSelectPenPageViewFillcolorSetting.setVisibility(View.VISIBLE);
            // Converts the stored weight back to a percent; for example, a weight of 29 gives
            // round(100 * 29 / 58) = 50.
            int percent = (int) Math.round(100 * ((BrushFillColor) mCurrentBrush).getFillColorWeight() / 58d);
            mBinding.viewSelectPenPageSeekbarColorfill.setProgress(percent);
            mBinding.viewSelectPenPageTvFillcolor.setText(String.format(Locale.getDefault(), getContext().getString(R.string.fillcolor_weight), percent));

            // One-time guide. The flag is saved before the tooltip starts, so it is not shown
            // again even if this attempt fails. The cast requires the hosting context to be
            // MainActivity.
            if (!SharedPreferencesManager.getsInstance(getContext()).getBooleanValue("PREF_KEY_IS_SHOWN_FILL_COLOR_GUIDE", false)) {
                SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_IS_SHOWN_FILL_COLOR_GUIDE", true);
                final Context context = getContext();
                mToolTipManager = new ToolTipManager.Builder((MainActivity) context)
                        .setOverlay(new Overlay(false, 0xCC000000))
                        .addToolTip(new ToolTip(mBinding.viewSelectPenPageViewFillcolorSetting, context.getString(R.string.coverage),
                                context.getString(R.string.fillcolor_weight_guide),
                                R.drawable.flood_fill_guide))
                        .build();
                mToolTipManager.startToolTip();
            }

            boolean enable = mCurrentBrush.getDrawMode() == Palette.DRAW_MODE.DRAW_NORMAL;
            mBinding.viewSelectPenPageTvFillcolor.setEnabled(enable);
            mBinding.viewSelectPenPageBtnMinusColorfill.setEnabled(enable);
            mBinding.viewSelectPenPageBtnPlusColorfill.setEnabled(enable);
            mBinding.viewSelectPenPageSeekbarColorfill.setEnabled(enable);
        }

        if (brushType == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
            // check() fires onCheckedChanged for the gradient group, which writes the same linear
            // or radial mode back into the brush and redraws.
            mBinding.viewSelectBrushMenuSelectBrushGradient.viewSelectPenPageRadiogroupGradient.check(
                    ((BrushGradient) mCurrentBrush).isLinearMode() ?
                            R.id.view_select_pen_page_radiobtn_gradient_linear :
                            R.id.view_select_pen_page_radiobtn_gradient_radial);

            mBinding.viewSelectPenPageViewThickness.setVisibility(View.GONE);
            mBinding.viewSelectPenPageGradientCoverge.setVisibility(View.VISIBLE);
            mBinding.viewSelectBrushMenuViewflipperSubMenu.setDisplayedChild(1);
            // Same percent conversion as the fill weight, using the coverage value.
            int percent = (int) Math.round(100 * ((BrushGradient) mCurrentBrush).getCoverage() / 58d);
            mBinding.viewSelectPenPageSeekbarGradient.setProgress(percent);
            mBinding.viewSelectPenPageTvGradient.setText(String.format(Locale.getDefault(), getContext().getString(R.string.fillcolor_weight), percent));

            if (!SharedPreferencesManager.getsInstance(getContext()).getBooleanValue("PREF_KEY_IS_SHOWN_GRADIENT_GUIDE", false)) {
                SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_IS_SHOWN_GRADIENT_GUIDE", true);
                final Context context = getContext();
                mToolTipManager = new ToolTipManager.Builder((MainActivity) context)
                        .setOverlay(new Overlay(false, 0xCC000000))
                        .addToolTip(new ToolTip(mBinding.viewSelectPenPageGradientCoverge, context.getString(R.string.coverage),
                                context.getString(R.string.gradient_coverage),
                                R.drawable.gradient_guide))
                        .build();
                mToolTipManager.startToolTip();
            }
        } else if (brushType == Palette.BRUSH_TYPE.TYPE_AIR_BRUSH_V2
                || brushType == Palette.BRUSH_TYPE.TYPE_GALAXY
                || brushType == Palette.BRUSH_TYPE.TYPE_CALLIGRAPHY_VELOCITY
                || brushType == Palette.BRUSH_TYPE.TYPE_MOSAIC
                || brushType == Palette.BRUSH_TYPE.TYPE_BLUR) {
            // These brushes share one level slider; its title, max and progress are set per type,
            // so changeSubMenuLevel must interpret the progress the same way for each type.
            mBinding.viewSelectBrushMenuViewflipperSubMenu.setDisplayedChild(2);
            switch (brushType) {
                case TYPE_AIR_BRUSH_V2:
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuTvSubMenuTitle.setText(R.string.point_size);
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setMax(((BrushAirV2) mCurrentBrush).getMaxPointSizeLevel());
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setProgress(((BrushAirV2) mCurrentBrush).getPointSizeLevel());
                    break;
                case TYPE_GALAXY:
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuTvSubMenuTitle.setText(R.string.star_size);
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setMax(((BrushGalaxy) mCurrentBrush).getMaxStarSizeLevel());
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setProgress(((BrushGalaxy) mCurrentBrush).getStarSizeLevel());
                    break;
                case TYPE_CALLIGRAPHY_VELOCITY:
                    mBinding.viewSelectBrushMenuTvSpeedGuide.setVisibility(View.VISIBLE);
                    int progress = ((BrushCalligraphyVelocity) mCurrentBrush).getResponsivenessLevel();
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuTvSubMenuTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.speed), progress));
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setMax(((BrushCalligraphyVelocity) mCurrentBrush).getMaxResponsivenessLevel());
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setProgress(progress);
                    break;
                case TYPE_MOSAIC:
                    int mosaicSize = ((BrushMosaic) mCurrentBrush).getMosaicSize();
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuTvSubMenuTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.mosaic_size), mosaicSize));
                    // Mosaic and blur sizes are offset by their minimum, as with thickness. For
                    // example, min 2, max 20 and size 8 give max 18 and progress 6, and
                    // changeSubMenuLevel adds 2 back.
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setMax(((BrushMosaic) mCurrentBrush).getMaxMosaicSize() - ((BrushMosaic) mCurrentBrush).getMinMosaicSize());
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setProgress(mosaicSize - ((BrushMosaic) mCurrentBrush).getMinMosaicSize());
                    break;
                case TYPE_BLUR:
                    int blurSize = ((BrushBlur) mCurrentBrush).getBlurSize();
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuTvSubMenuTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.blur_size), blurSize));
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setMax(((BrushBlur) mCurrentBrush).getMaxBlurSize() - ((BrushBlur) mCurrentBrush).getMinBlurSize());
                    mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuSeekbarSubMenu.setProgress(blurSize - ((BrushBlur) mCurrentBrush).getMinBlurSize());
                    break;
            }
        } else if (brushType == Palette.BRUSH_TYPE.TYPE_BALLPEN_OUTLINE) {
            // Outline panel: the button circle shows the outline color, and the width slider is
            // zero-based from the outline minimum.
            final BrushBallPenOutLine ballPenOutLine = (BrushBallPenOutLine) mCurrentBrush;
            mBinding.viewSelectBrushMenuViewflipperSubMenu.setDisplayedChild(3);
            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineBtnStrokeColor.setBackground(new CircleBackgroundDrawable(
                    getResources().getDimensionPixelSize(R.dimen.y90),
                    ballPenOutLine.getColorOutline(),
                    getResources().getDimensionPixelSize(R.dimen.dp_2)));
            int minThickness = ballPenOutLine.getThicknessOutlineMin();
            int maxThickness = ballPenOutLine.getThicknessOutlineMax();
            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.setMax(maxThickness - minThickness);
            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineSbStrokeWidth.setProgress(ballPenOutLine.getThicknessOutline() - minThickness);

            mBinding.viewSelectBrushMenuSelectBrushOutline.viewSelectBrushOutlineTvThickness.setText(String.format(getResources().getString(R.string.thickness_outline), ballPenOutLine.getThicknessOutline()));
        } else {
            // Default panel: the shape-mode radio group is shown only for brushes that support
            // shape modes, and within it the line-mode button is shown only when line shapes are
            // supported.
            mBinding.viewSelectBrushMenuViewflipperSubMenu.setDisplayedChild(0);

            boolean visible = mCurrentBrush.isSupportShapeMode();
            mBinding.viewSelectBrushMenuSelectBrushShpae.viewSelectPenPageRadiogroupMode.setVisibility(visible ? VISIBLE : GONE);
            if (visible) {
                mBinding.viewSelectBrushMenuSelectBrushShpae.viewSelectPenPageRadiobtnLineMode.setVisibility(mCurrentBrush.isSupportLineShapeMode() ? VISIBLE : GONE);
            }

            if (brushType == Palette.BRUSH_TYPE.TYPE_LINEAR_RAINBOW) {
                int distanceValue = ((BrushLinearRainbow) mCurrentBrush).getColorDistance();
                // The stored distance is shown as progress minus 1; for example, distance 5 gives
                // progress 4.
                mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageSeekbarLinearRainbow.setProgress(distanceValue - 1);
                mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageTvLinearRainbow.setText(String.format(getResources().getString(R.string.color_distance), distanceValue));
            } else if (brushType == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
                if (!SharedPreferencesManager.getsInstance(getContext()).getBooleanValue("PREF_KEY_IS_SHOWN_DASH_SETTING_GUIDE", false)) {
                    SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_IS_SHOWN_DASH_SETTING_GUIDE", true);
                    final Context context = getContext();
                    mToolTipManager = new ToolTipManager.Builder((MainActivity) context)
                            .setOverlay(new Overlay(false, 0xCC000000))
                            .addToolTip(new ToolTip(mBinding.viewSelectBrushMenuBtnSetting,
                                    null,
                                    context.getString(R.string.dash_setting_guide)))
                            .build();
                    mToolTipManager.startToolTip();
                }
            }
        }

        // The eraser checkbox area is hidden, and the checkbox made unclickable, for brushes that
        // do not allow eraser mode.
        mBinding.viewSelectPenPageEraserModeArea.setVisibility(mCurrentBrush.isEnableEraser() ? View.VISIBLE : View.GONE);
        mBinding.viewSelectBrushMenuLinearRainbow.viewSelectPenPageLinearRainbow.setVisibility(brushType == Palette.BRUSH_TYPE.TYPE_LINEAR_RAINBOW ? View.VISIBLE : View.GONE);
        mBinding.viewSelectBrushMenuBtnSetting.setVisibility(brushType == Palette.BRUSH_TYPE.TYPE_DASH_PEN ? View.VISIBLE : View.GONE);
        mBinding.viewSelectPenPageCheckboxEraserMode.setClickable(mCurrentBrush.isEnableEraser());

        boolean enable = mCurrentBrush.isSupportChangeThickness();
        mBinding.viewSelectPenPageTvThickness.setEnabled(enable);
        mBinding.viewSelectPenPageBtnMinusThickness.setEnabled(enable);
        mBinding.viewSelectPenPageBtnPlusThickness.setEnabled(enable);
        mBinding.viewSelectPenPageSeekbarThickness.setEnabled(enable);

        enable = mCurrentBrush.isSupportChangeAlpha();
        mBinding.viewSelectPenPageTvAlpha.setEnabled(enable);
        mBinding.viewSelectPenPageBtnMinusAlpha.setEnabled(enable);
        mBinding.viewSelectPenPageBtnPlusAlpha.setEnabled(enable);
        mBinding.viewSelectPenPageSeekbarAlpha.setEnabled(enable);

        // Sub-pen list is filled from the brush. Its selection is restored only when no custom
        // brush is active, which the brush reports as custom position -1.
        mBinding.viewSelectPenPageSubPenArea.setVisibility(mCurrentBrush.isSupportSubPen() ? View.VISIBLE : View.GONE);
        if (mCurrentBrush.isSupportSubPen()) {
            mBinding.viewSelectPenPageTvSubPen.setText(mCurrentBrush.getSubPenText());
            mSubPenListAdapter.setData(mCurrentBrush.getSubPenResList());
            if (mCurrentBrush.getCustomBrushPosition() == -1)
                mSubPenListAdapter.selectItem(mCurrentBrush.getSelectedSubPenResIdx());
        }

        // The custom-brush guide popup is placed from the button's size. If the button has not
        // been laid out yet (width 0), the popup waits for its first layout; the listener removes
        // itself so it runs only once.
        boolean showCustomBrush = mCurrentBrush.isSupportSubPen() && mCurrentBrush.isSupportCustomBrush();
        mBinding.viewSelectPenPageBtnCustomBrush.setVisibility(showCustomBrush ? View.VISIBLE : View.GONE);
        if (showCustomBrush) {
            if (mBinding.viewSelectPenPageBtnCustomBrush.getWidth() > 0) {
                showCustomBrushNotiPopup();
            } else {
                mBinding.viewSelectPenPageBtnCustomBrush.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        v.removeOnLayoutChangeListener(this);
                        showCustomBrushNotiPopup();
                    }
                });
            }
        }

        // The two overlays cover the color areas when the brush does not allow color changes.
        enable = mCurrentBrush.isSupportChangeColor();
        mBinding.viewSelectBrushMenuViewDisableColor1.setVisibility(enable ? GONE : VISIBLE);
        mBinding.viewSelectBrushMenuViewDisableColor2.setVisibility(enable ? GONE : VISIBLE);

        // The range is recomputed because the new brush can have different thickness limits than
        // the previous one.
        mBinding.viewSelectPenPageSeekbarThickness.setMax(mCurrentBrush.getMaxThickness() - mCurrentBrush.getMinThickness());
        mBinding.viewSelectPenPageSeekbarThickness.setProgress(mCurrentBrush.getThickness() - mCurrentBrush.getMinThickness());

        mBinding.viewSelectPenPageSeekbarAlpha.setMax(100);
        if (mPaintCanvasView != null) {
            mPaintCanvasView.setCurrentBrush(mCurrentBrush);
        }

        // Same swatch and alpha rules as in onAttachedToWindow: for a gradient brush the values
        // come from the selected stop, otherwise from the brush.
        if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
            int colorGradient = mBinding.viewSelectBrushMenuSelectBrushGradient.viewSelectPenPageViewGradientSetting.getSelectedPosColor();
            setCurrentPenColor(colorGradient | 0xFF000000);
            int alpha = Math.round(((colorGradient >> 24) & 0xff) * 100 / 255f);
            mBinding.viewSelectPenPageSeekbarAlpha.setProgress(alpha);
            mBinding.viewSelectPenPageTvAlpha.setText(String.format(getResources().getString(R.string.alpha_pen), alpha));
        } else {
            setCurrentPenColor(mCurrentBrush.getColor());

            int alpha = Math.round(mCurrentBrush.getAlpha() * 100 / 255f);
            mBinding.viewSelectPenPageSeekbarAlpha.setProgress(alpha);
            mBinding.viewSelectPenPageTvAlpha.setText(String.format(getResources().getString(R.string.alpha_pen), alpha));
        }
        if (mToggleEraserButton != null) {
            mToggleEraserButton.update();
        }

        // When the brush needs hardware acceleration, its thickness is set again with the same
        // value, as updatePreview also does.
        if (mCurrentBrush.isNeedToHardwareAccelerated()) {
            mCurrentBrush.setThickness(mCurrentBrush.getThickness());
        }
        mCurrentBrush.updatePaintEraserMode();

        // The listener is detached while check() runs, so this programmatic check does not call
        // selectMode and rewrite the draw mode. Any mode not matched below maps to the normal-mode
        // button.
        mBinding.viewSelectBrushMenuSelectBrushShpae.viewSelectPenPageRadiogroupMode.setOnCheckedChangeListener(null);
        int checkedRadioId;
        switch (mCurrentBrush.getDrawMode()) {
            case DRAW_FIGURE_LINE:
                checkedRadioId = R.id.view_select_pen_page_radiobtn_line_mode;
                break;
            case DRAW_FIGURE_RECT:
                checkedRadioId = R.id.view_select_pen_page_radiobtn_rect_mode;
                break;
            case DRAW_FIGURE_OVAL:
                checkedRadioId = R.id.view_select_pen_page_radiobtn_oval_mode;
                break;
            default:
                checkedRadioId = R.id.view_select_pen_page_radiobtn_normal_mode;
                break;
        }
        mBinding.viewSelectBrushMenuSelectBrushShpae.viewSelectPenPageRadiogroupMode.check(checkedRadioId);
        mBinding.viewSelectBrushMenuSelectBrushShpae.viewSelectPenPageRadiogroupMode.setOnCheckedChangeListener(MenuViewBrush.this);

        updatePreview();
    }

    /**
     * Shows a one-time guide to the left of the custom-brush button for 3 seconds. On API level 25
     * and below it uses absolute screen coordinates; otherwise it uses a drop-down offset that
     * puts the popup in the same place.
     */
    private void showCustomBrushNotiPopup() {
        if (!SharedPreferencesManager.getsInstance(getContext()).getBooleanValue("PREF_KEY_IS_SHOWN_MY_BRUSH_GUIDE")) {
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_IS_SHOWN_MY_BRUSH_GUIDE", true);
            final PopupWindow popupWindow = new PopupWindow(getContext());
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_my_brush_guide, null);
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(contentView);
            try {
                // The y value is the button's top plus 70% of its height; for example, a height of
                // 100 puts the popup 70 px below the top. The drop-down branch reaches the same
                // point by moving up 30 px from the button's bottom edge.
                if (Build.VERSION.SDK_INT <= 25) {
                    int[] location = new int[2];
                    mBinding.viewSelectPenPageBtnCustomBrush.getLocationOnScreen(location);
                    popupWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.NO_GRAVITY,
                            location[0] - contentView.getMeasuredWidth(),
                            location[1] + mBinding.viewSelectPenPageBtnCustomBrush.getHeight() - (int) (mBinding.viewSelectPenPageBtnCustomBrush.getHeight() * 0.3f));
                } else {
                    popupWindow.showAsDropDown(mBinding.viewSelectPenPageBtnCustomBrush,
                            -contentView.getMeasuredWidth(),
                            (int) (-mBinding.viewSelectPenPageBtnCustomBrush.getHeight() * 0.3f));
                }

                // The dismiss is posted on the button, so it runs after 3000 ms on the UI thread.
                // Exceptions while showing are caught and printed, and the guide flag is already
                // saved.
                mBinding.viewSelectPenPageBtnCustomBrush.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paints the swatch first. For a gradient brush the color goes to the selected stop in the
     * gradient view and the brush's own color is left unchanged; otherwise it is set on the brush
     * and the eraser toggle is refreshed.
     */
    private void changeColor(int color) {
        setCurrentPenColor(color);
        if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
            mBinding.viewSelectBrushMenuSelectBrushGradient.viewSelectPenPageViewGradientSetting.setColor(color);
        } else {
            if (mToggleEraserButton != null) {
                mToggleEraserButton.update();
            }
            mCurrentBrush.setColor(color);
        }
        updatePreview();
    }

    /**
     * Takes a 0–100 percent and converts it to a 0–255 value. For example, 50 gives round(127.5) =
     * 128. For a gradient brush it goes to the selected stop, otherwise to the brush; the label
     * keeps the percent.
     */
    private void changeAlpha(int value) {
        int percent = Math.round(value * 255 / 100f);

        if (mCurrentBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_GRADIENT) {
            mBinding.viewSelectBrushMenuSelectBrushGradient.viewSelectPenPageViewGradientSetting.setColorAlpha(percent);
        } else {
            mCurrentBrush.setAlpha(percent);

            if (mToggleEraserButton != null) {
                mToggleEraserButton.update();
            }
        }

        mBinding.viewSelectPenPageTvAlpha.setText(String.format(getResources().getString(R.string.alpha_pen), value));
        updatePreview();
    }

    /**
     * Applies the shared level slider to the brush type that selectBrush configured it for. Air,
     * galaxy and calligraphy take the level directly; mosaic and blur add their minimum. Any other
     * type returns without redrawing.
     */
    private void changeSubMenuLevel(int progress) {
        switch (mCurrentBrush.getBrushType()) {
            case TYPE_AIR_BRUSH_V2:
                ((BrushAirV2) mCurrentBrush).setPointSizeLevel(progress);
                break;
            case TYPE_GALAXY:
                ((BrushGalaxy) mCurrentBrush).setStarSizeLevel(progress);
                break;
            case TYPE_CALLIGRAPHY_VELOCITY:
                ((BrushCalligraphyVelocity) mCurrentBrush).setResponsivenessLevel(progress);
                mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuTvSubMenuTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.speed), progress));
                break;
            case TYPE_MOSAIC:
                int mosaicSize = progress + ((BrushMosaic) mCurrentBrush).getMinMosaicSize();
                ((BrushMosaic) mCurrentBrush).setMosaicSize(mosaicSize);
                mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuTvSubMenuTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.mosaic_size), mosaicSize));
                break;
            case TYPE_BLUR:
                int blurSize = progress + ((BrushBlur) mCurrentBrush).getMinBlurSize();
                ((BrushBlur) mCurrentBrush).setBlurSize(blurSize);
                mBinding.viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuTvSubMenuTitle.setText(String.format(Locale.getDefault(), getResources().getString(R.string.blur_size), blurSize));
                break;
            default:
                return;
        }
        updatePreview();
    }

    /**
     * Any previous picker is dismissed so only one is open; the new one is seeded with the brush's
     * own color. Each chosen color is applied at once and then saved as a recent color.
     */
    private void showColorPickerDialog() {
        if (mColorPickerPopup != null) {
            mColorPickerPopup.dismiss();
        }
        mColorPickerPopup = new ColorPickerPopup(getContext(), mCurrentBrush.getColor(), new ColorPickerPopup.OnColorChangedListener() {
            @Override
            public void onColorChanged(final int color) {
                changeColor(color);

                CmdAddColor cmdAddColor = new CmdAddColor(getContext());
                cmdAddColor.setColor(color);
                cmdAddColor.execute(new IRequestListener() {
                    @Override
                    public boolean onResponse(AbstractCommand cmd) {
                        // When the save succeeds, the returned item is added to the shared recent
                        // list. One last entry is removed when the list holds more than 20, so 21
                        // becomes 20, and the adapter is refreshed with that same list.
                        if (cmd.getResultCode() == 0) {
                            ResponseData response = cmd.getResponseData();
                            if (response != null & response instanceof ResAddColor) {
                                ResAddColor resAddColor = (ResAddColor) response;
                                ColorItem colorItem = resAddColor.getColorItem();
                                if (colorItem != null) {
                                    RecentChoiceColorManager.getInstance().addColor(colorItem);

                                    ArrayList<ColorItem> list = RecentChoiceColorManager.getInstance().getRecentColorList();
                                    if (list != null && list.size() > 20) {
                                        list.remove(list.get(list.size() - 1));
                                    }
                                    mRecentColorListAdapter.setData(list);
                                    showRecentColorToolTip();
                                }
                            }
                        }
                        return true;
                    }
                });
            }
        });
        mColorPickerPopup.show();
    }

    /**
     * Creates a new focusable popup holding the brush settings view, titled as the dash setting,
     * and shares the preview so the settings can redraw it. With a transparent background and
     * outside touch enabled, a touch outside closes it, and the view's own callback dismisses it
     * too.
     */
    private void showSettingPopup(View anchorView) {
        mBrushSettingWindow = new PopupWindow();
        BrushSettingsView brushSettingsView = new BrushSettingsView(getContext(), R.string.dash_setting, mCurrentBrush, mBinding.viewSelectPenPageViewPreview, new BrushSettingsView.OnActionBrushSettingsViewListener() {
            @Override
            public void onActionDismiss() {
                mBrushSettingWindow.dismiss();
            }
        });
        mBrushSettingWindow.setContentView(brushSettingsView);
        mBrushSettingWindow.setFocusable(true);
        mBrushSettingWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        mBrushSettingWindow.setBackgroundDrawable(new ColorDrawable(0));
        mBrushSettingWindow.setOutsideTouchable(true);
        mBrushSettingWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Centers a popup that is x900 wide under the anchor. For example, an anchor 100 px wide
        // and a popup 900 px wide give (100 - 900) / 2 = -400.
        int halfDiff = (anchorView.getMeasuredWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.x900)) / 2;
        mBrushSettingWindow.showAsDropDown(anchorView, halfDiff, 0);
    }

    /**
     * Opens the custom-brush list unless it is already showing. It is not focusable, so back
     * presses reach the host, which routes them to onHandleBackKey. The dismiss listener clears
     * the field so the next tap can open a new list.
     */
    private void showCustomBrushList(final View v) {
        if (mCustomBrushPopupWindow != null && mCustomBrushPopupWindow.isShowing()) {
            return;
        }

        mCustomBrushPopupWindow = new PopupWindow();
        mCustomBrushPopupWindow.setFocusable(false);
        mCustomBrushPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        mCustomBrushPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mCustomBrushPopupWindow.setOutsideTouchable(true);
        mCustomBrushPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCustomBrushPopupWindow = null;
                PreventDoubleClickUtil.getInstance().isAvailableClick(v);
            }
        });
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Screen size comes from the default display and is used to size the popup below the
        // button and to center it in landscape.
        WindowManager display = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation") Display d = display.getDefaultDisplay();
        Point realSize = new Point();
        //noinspection deprecation
        d.getSize(realSize);
        CustomBrushListView customBrushListView = new CustomBrushListView(getContext(), mCurrentBrush);
        mCustomBrushPopupWindow.setContentView(customBrushListView);
        boolean isXLargeTablet = getResources().getBoolean(R.bool.isXLargeTablet);
        // In portrait the popup is full width. Its height is the root view height on extra-large
        // tablets, otherwise the screen height minus the button's bottom; for example, 1920 -
        // (1200 + 100) = 620.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCustomBrushPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            int height = isXLargeTablet ? mBinding.viewSelectBrushMenuRootview.getHeight() : realSize.y - (location[1] + v.getHeight());
            mCustomBrushPopupWindow.setHeight(height);

            // On API level 25 and below the popup is placed at x 0, just below the button, in
            // screen coordinates; later levels use a plain drop-down from the button.
            if (Build.VERSION.SDK_INT <= 25) {
                int[] btnCustomBrush_location = new int[2];
                v.getLocationOnScreen(btnCustomBrush_location);
                mCustomBrushPopupWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, btnCustomBrush_location[1] + v.getHeight());
            } else {
                mCustomBrushPopupWindow.showAsDropDown(v);
            }
        } else {
            // In landscape the width is 70% of the root view on tablets and 70% of the screen
            // otherwise. The popup starts below the preview, measured from the button on tablets
            // and from this panel otherwise, and is centered horizontally. For example, a 2000 px
            // screen gives w 1400 and x 300.
            int x = 0;
            int y = 0;
            int w = 0;
            int h = 0;
            int[] viewLoc = new int[2];
            int[] rootviewLoc = new int[2];
            if (isXLargeTablet) {
                v.getLocationOnScreen(viewLoc);
                getLocationOnScreen(rootviewLoc);
            } else {
                getLocationOnScreen(viewLoc);
            }
            y = viewLoc[1] + EtcUtils.getStatusBarHeight(getContext()) + mBinding.viewSelectPenPageViewPreview.getHeight();
            w = (int) ((isXLargeTablet ? mBinding.viewSelectBrushMenuRootview.getWidth() : realSize.x) * 0.7f);
            h = isXLargeTablet ? realSize.y - (location[1] + v.getHeight()) : realSize.y - y;
            x = isXLargeTablet ? rootviewLoc[0] + (mBinding.viewSelectBrushMenuRootview.getWidth() - w) / 2 : (realSize.x - w) / 2;

            mCustomBrushPopupWindow.setWidth(w);
            mCustomBrushPopupWindow.setHeight(h);

            mCustomBrushPopupWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
        }

        // A real position stores the file and index in the brush and clears the sub-pen selection
        // to -1. Position -1 means no custom brush, so the first sub-pen is selected again if none
        // is selected. Brushes without custom-brush support ignore the callback.
        customBrushListView.setOnSelectBrushListener(new CustomBrushListView.OnSelectBrushListener() {
            @Override
            public void onSelectCustomBrush(File file, int position) {
                if (!mCurrentBrush.isSupportCustomBrush()) {
                    return;
                }

                if (position != -1) {
                    String filepath = file.getAbsolutePath();
                    mCurrentBrush.setCustomBrushFilePath(filepath, position);
                    mSubPenListAdapter.selectItem(-1);
                    updatePreview();
                } else {
                    if (mSubPenListAdapter.getSelectedItemPosition() == -1) {
                        mSubPenListAdapter.selectItem(0);
                        updatePreview();
                    }
                }
            }
        });
    }

    /**
     * Builds the banner once, on the content view's first layout, because the ad size is derived
     * from that view's width. The listener removes itself, and the container is cleared before
     * adding, so only one ad view is added.
     */
    private void createAdView(final Context context) {
        mBinding.viewSelectBrushMenuContentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                try {
                    AdView adView = new AdView(context);
                    adView.setAdSize(EtcUtils.getAdSize(context, (WindowManager) context.getSystemService(Context.WINDOW_SERVICE), v.getWidth()));
                    // Blocking descendant focus keeps the ad's child views from taking focus.
                    adView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.setAdUnitId(getContext().getString(R.string.banner_ad_unit_id_brush_menu));
                    // Load failures, including Errors, are caught and printed, and the view is
                    // still added. An OutOfMemoryError raised while creating the view skips adding
                    // it.
                    try {
                        adView.loadAd(adRequest);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    mBinding.viewSelectPenPageFlAdview.removeAllViews();
                    mBinding.viewSelectPenPageFlAdview.addView(adView);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One-time guide for deleting recent colors. The flag is saved before showing, and the cast
     * requires a MainActivity host.
     */
    private void showRecentColorToolTip() {
        if (!SharedPreferencesManager.getsInstance(getContext()).getBooleanValue("PREF_KEY_IS_SHOWN_RECENT_COLOR_GUIDE", false)) {
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_IS_SHOWN_RECENT_COLOR_GUIDE", true);
            final Context context = getContext();
            mToolTipManager = new ToolTipManager.Builder((MainActivity) context)
                    .setOverlay(new Overlay(false, 0xCC000000))
                    .addToolTip(new ToolTip(mBinding.viewSelectPenPageRecyclerviewColor, null, context.getString(R.string.delete_recent_color_guide)))
                    .build();
            mToolTipManager.startToolTip();
        }
    }

    /**
     * Redraws the preview and, when palette saving is on, replaces any pending save with a new one
     * 100 ms later. For example, three slider steps within 100 ms cause one save.
     */
    private void updatePreview() {
        if (mCurrentBrush.isNeedToHardwareAccelerated()) {
            mCurrentBrush.setThickness(mCurrentBrush.getThickness());
        }

        if (SettingEnvironment.IS_SAVE_PALETTE) {
            removeCallbacks(saveRunnerBrushProperties);
            postDelayed(saveRunnerBrushProperties, 100);
        }

        mBinding.viewSelectPenPageViewPreview.invalidate();
    }

    /**
     * Builds a new rounded-rectangle drawable for each call. RoundRectShape takes 8 radii, an x
     * and y for each of the 4 corners, all set to the stored radius, and no inner hole.
     */
    private void setCurrentPenColor(int color) {
        float rr = radius;
        float[] outerR = new float[]{rr, rr, rr, rr, rr, rr, rr, rr};
        RoundRectShape r = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(color);

        mBinding.viewSelectPenPageBtnColorPicker.setBackground(shapeDrawable);
    }
}
