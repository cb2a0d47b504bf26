/*
 * Gives typed access to the views of the component_select_brush_gradient layout, through static
 * factories that either inflate the layout or wrap an existing root. Every factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.component_select_brush_gradient. The data
 * binding library uses that id to build the concrete ComponentSelectBrushGradientBindingImpl,
 * which finds the views and hands them to the protected constructor.
 */
package com.miratia.drawingboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.menu.main.widget.GradientRangeSettingView;

/**
 * Holds the views of layout component_select_brush_gradient: the linear/radial RadioGroup with its
 * two RadioButtons, and the start/end colour setting view.
 */
public abstract class ComponentSelectBrushGradientBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton viewSelectPenPageRadiobtnGradientLinear;

  @NonNull
  public final RadioButton viewSelectPenPageRadiobtnGradientRadial;

  @NonNull
  public final RadioGroup viewSelectPenPageRadiogroupGradient;

  @NonNull
  public final GradientRangeSettingView viewSelectPenPageViewGradientSetting;

  /**
   * The views arrive already found in the inflated hierarchy. _localFieldCount is the number of
   * observable fields the binding watches, and the Impl passes 0.
   */
  protected ComponentSelectBrushGradientBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton viewSelectPenPageRadiobtnGradientLinear,
      RadioButton viewSelectPenPageRadiobtnGradientRadial,
      RadioGroup viewSelectPenPageRadiogroupGradient,
      GradientRangeSettingView viewSelectPenPageViewGradientSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewSelectPenPageRadiobtnGradientLinear = viewSelectPenPageRadiobtnGradientLinear;
    this.viewSelectPenPageRadiobtnGradientRadial = viewSelectPenPageRadiobtnGradientRadial;
    this.viewSelectPenPageRadiogroupGradient = viewSelectPenPageRadiogroupGradient;
    this.viewSelectPenPageViewGradientSetting = viewSelectPenPageViewGradientSetting;
  }

  /**
   * root and attachToRoot work as in LayoutInflater.inflate. The component is whatever
   * DataBindingUtil currently holds as its default.
   */
  @NonNull
  public static ComponentSelectBrushGradientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ComponentSelectBrushGradientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushGradientBinding>inflateInternal(inflater, R.layout.component_select_brush_gradient, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes are dropped and a container that
   * adds it later gives it default params.
   */
  @NonNull
  public static ComponentSelectBrushGradientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ComponentSelectBrushGradientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushGradientBinding>inflateInternal(inflater, R.layout.component_select_brush_gradient, null, false, component);
  }

  /**
   * Wraps a view that is already the root of an inflated component_select_brush_gradient layout,
   * such as one found inside a parent. The layout id decides which binding class is built.
   */
  public static ComponentSelectBrushGradientBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ComponentSelectBrushGradientBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ComponentSelectBrushGradientBinding)bind(component, view, R.layout.component_select_brush_gradient);
  }
}
