/*
 * Declares the abstract binding for the tool menu layout. It holds one final reference per bound
 * view, and static factories either inflate R.layout.view_tool_menu or bind a view that already
 * exists. The overloads without a component pass DataBindingUtil's default component to the
 * deprecated overloads, which call the ViewDataBinding library helpers. Subclasses supply the
 * views through the protected constructor, which stores each one exactly once.
 */
package com.miratia.drawingboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.menu.main.widget.EraserPreView;
import com.miratia.drawingboard.menu.main.widget.ToggleEraserIcon;

public abstract class ViewToolMenuBinding extends ViewDataBinding {
  /**
   * Every view field is public and final and is assigned only in the constructor, so callers read
   * views directly and never reassign them.
   */
  @NonNull
  public final LinearLayout viewToolMenuBtnColorPlette;

  @NonNull
  public final LinearLayout viewToolMenuBtnCopy;

  @NonNull
  public final LinearLayout viewToolMenuBtnCursor;

  @NonNull
  public final LinearLayout viewToolMenuBtnCut;

  @NonNull
  public final ImageButton viewToolMenuBtnHelpCopy;

  @NonNull
  public final ImageButton viewToolMenuBtnHelpCursor;

  @NonNull
  public final ImageButton viewToolMenuBtnHelpCut;

  @NonNull
  public final ImageButton viewToolMenuBtnHelpPenOnly;

  @NonNull
  public final ImageButton viewToolMenuBtnHelpPenToggle;

  @NonNull
  public final ImageButton viewToolMenuBtnHelpPenTool;

  @NonNull
  public final ImageButton viewToolMenuBtnHelpRuler;

  @NonNull
  public final ImageButton viewToolMenuBtnHelpSaveBrush;

  @NonNull
  public final ImageButton viewToolMenuBtnMinusShake;

  @NonNull
  public final ImageButton viewToolMenuBtnMinusSymmetry;

  @NonNull
  public final ImageButton viewToolMenuBtnMinusThickness;

  @NonNull
  public final LinearLayout viewToolMenuBtnPenToggle;

  @NonNull
  public final ImageButton viewToolMenuBtnPlusShake;

  @NonNull
  public final ImageButton viewToolMenuBtnPlusSymmetry;

  @NonNull
  public final ImageButton viewToolMenuBtnPlusThickness;

  @NonNull
  public final CheckBox viewToolMenuCbLineRuler;

  @NonNull
  public final CheckBox viewToolMenuCbOvalRuler;

  @NonNull
  public final CheckBox viewToolMenuCbSymmetryMirror;

  @NonNull
  public final CheckBox viewToolMenuCbSymmetryRotate;

  @NonNull
  public final View viewToolMenuDividerPenOnly;

  /**
   * Typed as the app's ToggleEraserIcon widget, so a subclass must supply that exact class or a
   * subclass of it.
   */
  @NonNull
  public final ToggleEraserIcon viewToolMenuIcPenToggle;

  @NonNull
  public final LinearLayout viewToolMenuLlPenOnly;

  /**
   * Both eraser preview fields share the EraserPreView type. Swapping the two arguments in the
   * constructor would compile but exchange the two views.
   */
  @NonNull
  public final EraserPreView viewToolMenuRbEraserBlur;

  @NonNull
  public final EraserPreView viewToolMenuRbEraserNormal;

  /**
   * Typed as a RadioGroup, so code reading it can use the group's checked-state methods.
   */
  @NonNull
  public final RadioGroup viewToolMenuRgEraser;

  /**
   * The three seekbars are AppCompatSeekBar instances and are passed next to each other in the
   * constructor. Their order there decides which field gets which bar.
   */
  @NonNull
  public final AppCompatSeekBar viewToolMenuSeekbarShake;

  @NonNull
  public final AppCompatSeekBar viewToolMenuSeekbarSymmetry;

  @NonNull
  public final AppCompatSeekBar viewToolMenuSeekbarThickness;

  /**
   * The four switches are SwitchCompat instances and arrive together in the constructor. As with
   * the seekbars, argument order alone decides which field each one fills.
   */
  @NonNull
  public final SwitchCompat viewToolMenuSwitchPenOnly;

  @NonNull
  public final SwitchCompat viewToolMenuSwitchPentool;

  @NonNull
  public final SwitchCompat viewToolMenuSwitchRotateCanvas;

  @NonNull
  public final SwitchCompat viewToolMenuSwitchSavePalette;

  @NonNull
  public final TextView viewToolMenuTvCursor;

  @NonNull
  public final TextView viewToolMenuTvEraserSize;

  @NonNull
  public final TextView viewToolMenuTvPenToggle;

  @NonNull
  public final TextView viewToolMenuTvShakeLevel;

  @NonNull
  public final TextView viewToolMenuTvSymmetry;

  /**
   * Arguments are assigned in order to the same-named fields. The parameter list is alphabetical
   * by field name, and many neighbours share a type, such as nine ImageButtons in a row. A caller
   * passing views out of order would compile yet bind the wrong views. _localFieldCount is
   * forwarded unchanged to size the base class's observed fields.
   */
  protected ViewToolMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout viewToolMenuBtnColorPlette, LinearLayout viewToolMenuBtnCopy,
      LinearLayout viewToolMenuBtnCursor, LinearLayout viewToolMenuBtnCut,
      ImageButton viewToolMenuBtnHelpCopy, ImageButton viewToolMenuBtnHelpCursor,
      ImageButton viewToolMenuBtnHelpCut, ImageButton viewToolMenuBtnHelpPenOnly,
      ImageButton viewToolMenuBtnHelpPenToggle, ImageButton viewToolMenuBtnHelpPenTool,
      ImageButton viewToolMenuBtnHelpRuler, ImageButton viewToolMenuBtnHelpSaveBrush,
      ImageButton viewToolMenuBtnMinusShake, ImageButton viewToolMenuBtnMinusSymmetry,
      ImageButton viewToolMenuBtnMinusThickness, LinearLayout viewToolMenuBtnPenToggle,
      ImageButton viewToolMenuBtnPlusShake, ImageButton viewToolMenuBtnPlusSymmetry,
      ImageButton viewToolMenuBtnPlusThickness, CheckBox viewToolMenuCbLineRuler,
      CheckBox viewToolMenuCbOvalRuler, CheckBox viewToolMenuCbSymmetryMirror,
      CheckBox viewToolMenuCbSymmetryRotate, View viewToolMenuDividerPenOnly,
      ToggleEraserIcon viewToolMenuIcPenToggle, LinearLayout viewToolMenuLlPenOnly,
      EraserPreView viewToolMenuRbEraserBlur, EraserPreView viewToolMenuRbEraserNormal,
      RadioGroup viewToolMenuRgEraser, AppCompatSeekBar viewToolMenuSeekbarShake,
      AppCompatSeekBar viewToolMenuSeekbarSymmetry, AppCompatSeekBar viewToolMenuSeekbarThickness,
      SwitchCompat viewToolMenuSwitchPenOnly, SwitchCompat viewToolMenuSwitchPentool,
      SwitchCompat viewToolMenuSwitchRotateCanvas, SwitchCompat viewToolMenuSwitchSavePalette,
      TextView viewToolMenuTvCursor, TextView viewToolMenuTvEraserSize,
      TextView viewToolMenuTvPenToggle, TextView viewToolMenuTvShakeLevel,
      TextView viewToolMenuTvSymmetry) {
    // Java requires the super call first. The base class records the component and root before any
    // view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.viewToolMenuBtnColorPlette = viewToolMenuBtnColorPlette;
    this.viewToolMenuBtnCopy = viewToolMenuBtnCopy;
    this.viewToolMenuBtnCursor = viewToolMenuBtnCursor;
    this.viewToolMenuBtnCut = viewToolMenuBtnCut;
    this.viewToolMenuBtnHelpCopy = viewToolMenuBtnHelpCopy;
    this.viewToolMenuBtnHelpCursor = viewToolMenuBtnHelpCursor;
    this.viewToolMenuBtnHelpCut = viewToolMenuBtnHelpCut;
    this.viewToolMenuBtnHelpPenOnly = viewToolMenuBtnHelpPenOnly;
    this.viewToolMenuBtnHelpPenToggle = viewToolMenuBtnHelpPenToggle;
    this.viewToolMenuBtnHelpPenTool = viewToolMenuBtnHelpPenTool;
    this.viewToolMenuBtnHelpRuler = viewToolMenuBtnHelpRuler;
    this.viewToolMenuBtnHelpSaveBrush = viewToolMenuBtnHelpSaveBrush;
    this.viewToolMenuBtnMinusShake = viewToolMenuBtnMinusShake;
    this.viewToolMenuBtnMinusSymmetry = viewToolMenuBtnMinusSymmetry;
    this.viewToolMenuBtnMinusThickness = viewToolMenuBtnMinusThickness;
    this.viewToolMenuBtnPenToggle = viewToolMenuBtnPenToggle;
    this.viewToolMenuBtnPlusShake = viewToolMenuBtnPlusShake;
    this.viewToolMenuBtnPlusSymmetry = viewToolMenuBtnPlusSymmetry;
    this.viewToolMenuBtnPlusThickness = viewToolMenuBtnPlusThickness;
    this.viewToolMenuCbLineRuler = viewToolMenuCbLineRuler;
    this.viewToolMenuCbOvalRuler = viewToolMenuCbOvalRuler;
    this.viewToolMenuCbSymmetryMirror = viewToolMenuCbSymmetryMirror;
    this.viewToolMenuCbSymmetryRotate = viewToolMenuCbSymmetryRotate;
    this.viewToolMenuDividerPenOnly = viewToolMenuDividerPenOnly;
    this.viewToolMenuIcPenToggle = viewToolMenuIcPenToggle;
    this.viewToolMenuLlPenOnly = viewToolMenuLlPenOnly;
    this.viewToolMenuRbEraserBlur = viewToolMenuRbEraserBlur;
    this.viewToolMenuRbEraserNormal = viewToolMenuRbEraserNormal;
    this.viewToolMenuRgEraser = viewToolMenuRgEraser;
    this.viewToolMenuSeekbarShake = viewToolMenuSeekbarShake;
    this.viewToolMenuSeekbarSymmetry = viewToolMenuSeekbarSymmetry;
    this.viewToolMenuSeekbarThickness = viewToolMenuSeekbarThickness;
    this.viewToolMenuSwitchPenOnly = viewToolMenuSwitchPenOnly;
    this.viewToolMenuSwitchPentool = viewToolMenuSwitchPentool;
    this.viewToolMenuSwitchRotateCanvas = viewToolMenuSwitchRotateCanvas;
    this.viewToolMenuSwitchSavePalette = viewToolMenuSwitchSavePalette;
    this.viewToolMenuTvCursor = viewToolMenuTvCursor;
    this.viewToolMenuTvEraserSize = viewToolMenuTvEraserSize;
    this.viewToolMenuTvPenToggle = viewToolMenuTvPenToggle;
    this.viewToolMenuTvShakeLevel = viewToolMenuTvShakeLevel;
    this.viewToolMenuTvSymmetry = viewToolMenuTvSymmetry;
  }

  /**
   * Uses the default component. attachToRoot works as it does for LayoutInflater: when true, the
   * inflated layout is added to root.
   */
  @NonNull
  public static ViewToolMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * inflateInternal inflates R.layout.view_tool_menu and returns its binding, typed by the generic
   * argument. component may be null.
   */
  @Deprecated
  @NonNull
  public static ViewToolMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewToolMenuBinding>inflateInternal(inflater, R.layout.view_tool_menu, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a container itself.
   */
  @NonNull
  public static ViewToolMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewToolMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root with attachToRoot false, so no parent layout parameters are applied to
    // the inflated root.
    return ViewDataBinding.<ViewToolMenuBinding>inflateInternal(inflater, R.layout.view_tool_menu, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout, using the default component.
   */
  public static ViewToolMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewToolMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // Hands the view and the tool menu layout id to the base bind and casts the returned binding
    // to this type.
    return (ViewToolMenuBinding)bind(component, view, R.layout.view_tool_menu);
  }
}
