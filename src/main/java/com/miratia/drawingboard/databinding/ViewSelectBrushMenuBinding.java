/*
 * Declares typed handles to the views of the view_select_brush_menu layout. Five of the fields are
 * themselves bindings for included layouts, so a nested widget takes two steps, as in
 * viewSelectBrushMenuSelectBrushSeekbar.viewSelectBrushMenuBtnPlusSubMenu. Callers get an instance
 * from an inflate overload, which builds the whole tree, or from bind, which wraps a tree that
 * already exists. Both go through ViewDataBinding with R.layout.view_select_brush_menu as the key.
 * Each field is final and set once by the protected constructor, so references taken from it stay
 * valid for the life of the binding.
 */
package com.miratia.drawingboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.widget.AutoFitTextView;
import com.miratia.drawingboard.library.common.widget.StrokeTextView;
import com.miratia.drawingboard.menu.main.widget.PreView;

/**
 * Abstract with a protected constructor, so a layout-specific subclass decides which found view or
 * nested binding goes into each field.
 */
public abstract class ViewSelectBrushMenuBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout viewSelectBrushMenuBtnSetting;

  @NonNull
  public final LinearLayout viewSelectBrushMenuContentView;

  /**
   * Typed as a binding, not a view. The widgets of the included layout are reached through this
   * object's own fields, and its root view through getRoot.
   */
  @NonNull
  public final ComponentSelectBrushLinearRainbowBinding viewSelectBrushMenuLinearRainbow;

  @NonNull
  public final CardView viewSelectBrushMenuRootview;

  @NonNull
  public final ComponentSelectBrushGradientBinding viewSelectBrushMenuSelectBrushGradient;

  @NonNull
  public final ComponentSelectBrushOutlineBinding viewSelectBrushMenuSelectBrushOutline;

  /**
   * The same class as the standalone seekbar component. Its title, seekbar and minus and plus
   * buttons are reached here without inflating that layout separately.
   */
  @NonNull
  public final ComponentSelectBrushSeekbarBinding viewSelectBrushMenuSelectBrushSeekbar;

  /**
   * Holds the shape binding, whose RadioGroup and four RadioButtons are reached through this
   * field.
   */
  @NonNull
  public final ComponentSelectBrushShpaeBinding viewSelectBrushMenuSelectBrushShpae;

  @NonNull
  public final StrokeTextView viewSelectBrushMenuTvSpeedGuide;

  /**
   * Declared as plain View, so only View methods such as visibility or click listeners are
   * available on it without a cast.
   */
  @NonNull
  public final View viewSelectBrushMenuViewDisableColor1;

  @NonNull
  public final View viewSelectBrushMenuViewDisableColor2;

  /**
   * A ViewFlipper shows one child at a time; this class does not choose which child is displayed.
   */
  @NonNull
  public final ViewFlipper viewSelectBrushMenuViewflipperSubMenu;

  @NonNull
  public final ImageButton viewSelectPenPageBtnClose;

  /**
   * Declared as View rather than a button type, so only View methods apply without a cast.
   */
  @NonNull
  public final View viewSelectPenPageBtnColorPicker;

  @NonNull
  public final FrameLayout viewSelectPenPageBtnCustomBrush;

  /**
   * The eight Button fields form four minus and plus pairs. Their suffixes (Alpha, Colorfill,
   * Gradient, Thickness) match the four AppCompatSeekBar fields, and this class wires no listeners
   * between them.
   */
  @NonNull
  public final Button viewSelectPenPageBtnMinusAlpha;

  @NonNull
  public final Button viewSelectPenPageBtnMinusColorfill;

  @NonNull
  public final Button viewSelectPenPageBtnMinusGradient;

  @NonNull
  public final Button viewSelectPenPageBtnMinusThickness;

  @NonNull
  public final Button viewSelectPenPageBtnPlusAlpha;

  @NonNull
  public final Button viewSelectPenPageBtnPlusColorfill;

  @NonNull
  public final Button viewSelectPenPageBtnPlusGradient;

  @NonNull
  public final Button viewSelectPenPageBtnPlusThickness;

  @NonNull
  public final ImageButton viewSelectPenPageBtnRotate;

  @NonNull
  public final SwitchCompat viewSelectPenPageCheckboxEraserMode;

  @NonNull
  public final LinearLayout viewSelectPenPageEraserModeArea;

  @NonNull
  public final FrameLayout viewSelectPenPageFlAdview;

  @NonNull
  public final LinearLayout viewSelectPenPageGradientCoverge;

  /**
   * Four RecyclerView fields. No adapter is attached here, so they show no items until a caller
   * supplies one.
   */
  @NonNull
  public final RecyclerView viewSelectPenPageGridviewColor;

  @NonNull
  public final RecyclerView viewSelectPenPageRecyclerviewColor;

  @NonNull
  public final RecyclerView viewSelectPenPageRecyclerviewPen;

  @NonNull
  public final RecyclerView viewSelectPenPageRecyclerviewSubPen;

  /**
   * The progress ranges of these seekbars are not set or read by this class.
   */
  @NonNull
  public final AppCompatSeekBar viewSelectPenPageSeekbarAlpha;

  @NonNull
  public final AppCompatSeekBar viewSelectPenPageSeekbarColorfill;

  @NonNull
  public final AppCompatSeekBar viewSelectPenPageSeekbarGradient;

  @NonNull
  public final AppCompatSeekBar viewSelectPenPageSeekbarThickness;

  @NonNull
  public final LinearLayout viewSelectPenPageSubPenArea;

  @NonNull
  public final TextView viewSelectPenPageTvAlpha;

  /**
   * AutoFitTextView and StrokeTextView come from the project's library.common.widget package. They
   * are typed exactly so their own methods can be called without casts.
   */
  @NonNull
  public final AutoFitTextView viewSelectPenPageTvFillcolor;

  @NonNull
  public final AutoFitTextView viewSelectPenPageTvGradient;

  @NonNull
  public final TextView viewSelectPenPageTvSubPen;

  @NonNull
  public final TextView viewSelectPenPageTvThickness;

  @NonNull
  public final LinearLayout viewSelectPenPageViewFillcolorSetting;

  /**
   * Typed as the project's PreView from menu.main.widget, so its own methods can be called without
   * a cast.
   */
  @NonNull
  public final PreView viewSelectPenPageViewPreview;

  @NonNull
  public final LinearLayout viewSelectPenPageViewThickness;

  /**
   * Parameters arrive sorted by field name, not by position in the layout. Several neighbours
   * share a type, such as the eight Buttons, the four RecyclerViews or the four seekbars, so a
   * swapped argument still compiles and only misbehaves at run time.
   */
  protected ViewSelectBrushMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout viewSelectBrushMenuBtnSetting, LinearLayout viewSelectBrushMenuContentView,
      ComponentSelectBrushLinearRainbowBinding viewSelectBrushMenuLinearRainbow,
      CardView viewSelectBrushMenuRootview,
      ComponentSelectBrushGradientBinding viewSelectBrushMenuSelectBrushGradient,
      ComponentSelectBrushOutlineBinding viewSelectBrushMenuSelectBrushOutline,
      ComponentSelectBrushSeekbarBinding viewSelectBrushMenuSelectBrushSeekbar,
      ComponentSelectBrushShpaeBinding viewSelectBrushMenuSelectBrushShpae,
      StrokeTextView viewSelectBrushMenuTvSpeedGuide, View viewSelectBrushMenuViewDisableColor1,
      View viewSelectBrushMenuViewDisableColor2, ViewFlipper viewSelectBrushMenuViewflipperSubMenu,
      ImageButton viewSelectPenPageBtnClose, View viewSelectPenPageBtnColorPicker,
      FrameLayout viewSelectPenPageBtnCustomBrush, Button viewSelectPenPageBtnMinusAlpha,
      Button viewSelectPenPageBtnMinusColorfill, Button viewSelectPenPageBtnMinusGradient,
      Button viewSelectPenPageBtnMinusThickness, Button viewSelectPenPageBtnPlusAlpha,
      Button viewSelectPenPageBtnPlusColorfill, Button viewSelectPenPageBtnPlusGradient,
      Button viewSelectPenPageBtnPlusThickness, ImageButton viewSelectPenPageBtnRotate,
      SwitchCompat viewSelectPenPageCheckboxEraserMode, LinearLayout viewSelectPenPageEraserModeArea,
      FrameLayout viewSelectPenPageFlAdview, LinearLayout viewSelectPenPageGradientCoverge,
      RecyclerView viewSelectPenPageGridviewColor,
      RecyclerView viewSelectPenPageRecyclerviewColor,
      RecyclerView viewSelectPenPageRecyclerviewPen,
      RecyclerView viewSelectPenPageRecyclerviewSubPen,
      AppCompatSeekBar viewSelectPenPageSeekbarAlpha,
      AppCompatSeekBar viewSelectPenPageSeekbarColorfill,
      AppCompatSeekBar viewSelectPenPageSeekbarGradient,
      AppCompatSeekBar viewSelectPenPageSeekbarThickness, LinearLayout viewSelectPenPageSubPenArea,
      TextView viewSelectPenPageTvAlpha, AutoFitTextView viewSelectPenPageTvFillcolor,
      AutoFitTextView viewSelectPenPageTvGradient, TextView viewSelectPenPageTvSubPen,
      TextView viewSelectPenPageTvThickness, LinearLayout viewSelectPenPageViewFillcolorSetting,
      PreView viewSelectPenPageViewPreview, LinearLayout viewSelectPenPageViewThickness) {
    // _localFieldCount passes unchanged to ViewDataBinding, which sizes its observed-field
    // tracking from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.viewSelectBrushMenuBtnSetting = viewSelectBrushMenuBtnSetting;
    this.viewSelectBrushMenuContentView = viewSelectBrushMenuContentView;
    this.viewSelectBrushMenuLinearRainbow = viewSelectBrushMenuLinearRainbow;
    this.viewSelectBrushMenuRootview = viewSelectBrushMenuRootview;
    this.viewSelectBrushMenuSelectBrushGradient = viewSelectBrushMenuSelectBrushGradient;
    this.viewSelectBrushMenuSelectBrushOutline = viewSelectBrushMenuSelectBrushOutline;
    this.viewSelectBrushMenuSelectBrushSeekbar = viewSelectBrushMenuSelectBrushSeekbar;
    this.viewSelectBrushMenuSelectBrushShpae = viewSelectBrushMenuSelectBrushShpae;
    this.viewSelectBrushMenuTvSpeedGuide = viewSelectBrushMenuTvSpeedGuide;
    this.viewSelectBrushMenuViewDisableColor1 = viewSelectBrushMenuViewDisableColor1;
    this.viewSelectBrushMenuViewDisableColor2 = viewSelectBrushMenuViewDisableColor2;
    this.viewSelectBrushMenuViewflipperSubMenu = viewSelectBrushMenuViewflipperSubMenu;
    this.viewSelectPenPageBtnClose = viewSelectPenPageBtnClose;
    this.viewSelectPenPageBtnColorPicker = viewSelectPenPageBtnColorPicker;
    this.viewSelectPenPageBtnCustomBrush = viewSelectPenPageBtnCustomBrush;
    this.viewSelectPenPageBtnMinusAlpha = viewSelectPenPageBtnMinusAlpha;
    this.viewSelectPenPageBtnMinusColorfill = viewSelectPenPageBtnMinusColorfill;
    this.viewSelectPenPageBtnMinusGradient = viewSelectPenPageBtnMinusGradient;
    this.viewSelectPenPageBtnMinusThickness = viewSelectPenPageBtnMinusThickness;
    this.viewSelectPenPageBtnPlusAlpha = viewSelectPenPageBtnPlusAlpha;
    this.viewSelectPenPageBtnPlusColorfill = viewSelectPenPageBtnPlusColorfill;
    this.viewSelectPenPageBtnPlusGradient = viewSelectPenPageBtnPlusGradient;
    this.viewSelectPenPageBtnPlusThickness = viewSelectPenPageBtnPlusThickness;
    this.viewSelectPenPageBtnRotate = viewSelectPenPageBtnRotate;
    this.viewSelectPenPageCheckboxEraserMode = viewSelectPenPageCheckboxEraserMode;
    this.viewSelectPenPageEraserModeArea = viewSelectPenPageEraserModeArea;
    this.viewSelectPenPageFlAdview = viewSelectPenPageFlAdview;
    this.viewSelectPenPageGradientCoverge = viewSelectPenPageGradientCoverge;
    this.viewSelectPenPageGridviewColor = viewSelectPenPageGridviewColor;
    this.viewSelectPenPageRecyclerviewColor = viewSelectPenPageRecyclerviewColor;
    this.viewSelectPenPageRecyclerviewPen = viewSelectPenPageRecyclerviewPen;
    this.viewSelectPenPageRecyclerviewSubPen = viewSelectPenPageRecyclerviewSubPen;
    this.viewSelectPenPageSeekbarAlpha = viewSelectPenPageSeekbarAlpha;
    this.viewSelectPenPageSeekbarColorfill = viewSelectPenPageSeekbarColorfill;
    this.viewSelectPenPageSeekbarGradient = viewSelectPenPageSeekbarGradient;
    this.viewSelectPenPageSeekbarThickness = viewSelectPenPageSeekbarThickness;
    this.viewSelectPenPageSubPenArea = viewSelectPenPageSubPenArea;
    this.viewSelectPenPageTvAlpha = viewSelectPenPageTvAlpha;
    this.viewSelectPenPageTvFillcolor = viewSelectPenPageTvFillcolor;
    this.viewSelectPenPageTvGradient = viewSelectPenPageTvGradient;
    this.viewSelectPenPageTvSubPen = viewSelectPenPageTvSubPen;
    this.viewSelectPenPageTvThickness = viewSelectPenPageTvThickness;
    this.viewSelectPenPageViewFillcolorSetting = viewSelectPenPageViewFillcolorSetting;
    this.viewSelectPenPageViewPreview = viewSelectPenPageViewPreview;
    this.viewSelectPenPageViewThickness = viewSelectPenPageViewThickness;
  }

  /**
   * Uses the default binding component. With attachToRoot false, root only provides layout params
   * for the card root and the caller must attach it.
   */
  @NonNull
  public static ViewSelectBrushMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload with an explicit component, reached by the three-argument form above.
   */
  @NonNull
  @Deprecated
  public static ViewSelectBrushMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewSelectBrushMenuBinding>inflateInternal(inflater, R.layout.view_select_brush_menu, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the layout's root gets no layout params from a container until it
   * is added somewhere.
   */
  @NonNull
  public static ViewSelectBrushMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes null and false for root and attachToRoot along with the given component.
   */
  @NonNull
  @Deprecated
  public static ViewSelectBrushMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewSelectBrushMenuBinding>inflateInternal(inflater, R.layout.view_select_brush_menu, null, false, component);
  }

  /**
   * The view has to be the root of a tree inflated from view_select_brush_menu, since the lookup
   * is keyed on that layout id.
   */
  public static ViewSelectBrushMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewSelectBrushMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the binding is requested for this layout id only.
    return (ViewSelectBrushMenuBinding)bind(component, view, R.layout.view_select_brush_menu);
  }
}
