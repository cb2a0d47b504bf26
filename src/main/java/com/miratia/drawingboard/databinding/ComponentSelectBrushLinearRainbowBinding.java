/*
 * Gives typed access to the views of component_select_brush_linear_rainbow, built either by
 * inflating that layout or by wrapping an existing root. Every factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.component_select_brush_linear_rainbow,
 * which the data binding library maps to ComponentSelectBrushLinearRainbowBindingImpl. That class
 * finds the five views and passes them to the protected constructor. Because the root is one of
 * the fields, viewSelectPenPageLinearRainbow and getRoot() are the same view.
 */
package com.miratia.drawingboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;

/**
 * Holds the views of layout component_select_brush_linear_rainbow: the colour-distance title, seek
 * bar and minus/plus buttons. The root LinearLayout itself is viewSelectPenPageLinearRainbow.
 */
public abstract class ComponentSelectBrushLinearRainbowBinding extends ViewDataBinding {
  @NonNull
  public final Button viewSelectPenPageBtnMinusLinearRainbow;

  @NonNull
  public final Button viewSelectPenPageBtnPlusLinearRainbow;

  @NonNull
  public final LinearLayout viewSelectPenPageLinearRainbow;

  @NonNull
  public final AppCompatSeekBar viewSelectPenPageSeekbarLinearRainbow;

  @NonNull
  public final TextView viewSelectPenPageTvLinearRainbow;

  /**
   * _localFieldCount counts observed fields, and the Impl passes 0. The views come from the Impl's
   * bindings array in the order minus, plus, root, seek bar, title.
   */
  protected ComponentSelectBrushLinearRainbowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button viewSelectPenPageBtnMinusLinearRainbow, Button viewSelectPenPageBtnPlusLinearRainbow,
      LinearLayout viewSelectPenPageLinearRainbow,
      AppCompatSeekBar viewSelectPenPageSeekbarLinearRainbow,
      TextView viewSelectPenPageTvLinearRainbow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewSelectPenPageBtnMinusLinearRainbow = viewSelectPenPageBtnMinusLinearRainbow;
    this.viewSelectPenPageBtnPlusLinearRainbow = viewSelectPenPageBtnPlusLinearRainbow;
    this.viewSelectPenPageLinearRainbow = viewSelectPenPageLinearRainbow;
    this.viewSelectPenPageSeekbarLinearRainbow = viewSelectPenPageSeekbarLinearRainbow;
    this.viewSelectPenPageTvLinearRainbow = viewSelectPenPageTvLinearRainbow;
  }

  /**
   * root and attachToRoot work as in LayoutInflater.inflate. With attachToRoot true, the layout is
   * added to root, and the returned binding still points at the layout's own root.
   */
  @NonNull
  public static ComponentSelectBrushLinearRainbowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ComponentSelectBrushLinearRainbowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushLinearRainbowBinding>inflateInternal(inflater, R.layout.component_select_brush_linear_rainbow, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the root's layout_ attributes are dropped and a container that adds it
   * later gives it default params.
   */
  @NonNull
  public static ComponentSelectBrushLinearRainbowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ComponentSelectBrushLinearRainbowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushLinearRainbowBinding>inflateInternal(inflater, R.layout.component_select_brush_linear_rainbow, null, false, component);
  }

  /**
   * The view must be the root of an inflated component_select_brush_linear_rainbow layout, because
   * the layout id chooses the binding class to build.
   */
  public static ComponentSelectBrushLinearRainbowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ComponentSelectBrushLinearRainbowBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ComponentSelectBrushLinearRainbowBinding)bind(component, view, R.layout.component_select_brush_linear_rainbow);
  }
}
