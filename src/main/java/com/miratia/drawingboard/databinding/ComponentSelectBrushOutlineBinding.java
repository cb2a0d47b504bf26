/*
 * Gives typed access to the views of component_select_brush_outline, built by inflating that
 * layout or by wrapping an existing root. Every factory ends in ViewDataBinding.inflateInternal or
 * bind with R.layout.component_select_brush_outline, which the data binding library maps to
 * ComponentSelectBrushOutlineBindingImpl. That class finds the five views and hands them to the
 * protected constructor.
 */
package com.miratia.drawingboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;

/**
 * Holds the views of layout component_select_brush_outline: the outline colour button, the outline
 * thickness text, and its seek bar with minus/plus buttons.
 */
public abstract class ComponentSelectBrushOutlineBinding extends ViewDataBinding {
  @NonNull
  public final Button viewSelectBrushOutlineBtnMinusThickness;

  @NonNull
  public final Button viewSelectBrushOutlineBtnPlusThickness;

  /**
   * Typed as View, not Button, so callers can use only View methods on it, such as setBackground
   * or setOnClickListener.
   */
  @NonNull
  public final View viewSelectBrushOutlineBtnStrokeColor;

  @NonNull
  public final AppCompatSeekBar viewSelectBrushOutlineSbStrokeWidth;

  @NonNull
  public final TextView viewSelectBrushOutlineTvThickness;

  /**
   * _localFieldCount counts observed fields; the Impl passes 0 because the layout observes
   * nothing.
   */
  protected ComponentSelectBrushOutlineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button viewSelectBrushOutlineBtnMinusThickness, Button viewSelectBrushOutlineBtnPlusThickness,
      View viewSelectBrushOutlineBtnStrokeColor,
      AppCompatSeekBar viewSelectBrushOutlineSbStrokeWidth,
      TextView viewSelectBrushOutlineTvThickness) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewSelectBrushOutlineBtnMinusThickness = viewSelectBrushOutlineBtnMinusThickness;
    this.viewSelectBrushOutlineBtnPlusThickness = viewSelectBrushOutlineBtnPlusThickness;
    this.viewSelectBrushOutlineBtnStrokeColor = viewSelectBrushOutlineBtnStrokeColor;
    this.viewSelectBrushOutlineSbStrokeWidth = viewSelectBrushOutlineSbStrokeWidth;
    this.viewSelectBrushOutlineTvThickness = viewSelectBrushOutlineTvThickness;
  }

  /**
   * root and attachToRoot work as in LayoutInflater.inflate. When attaching, the binding still
   * refers to the layout's own root, not to root.
   */
  @NonNull
  public static ComponentSelectBrushOutlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ComponentSelectBrushOutlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushOutlineBinding>inflateInternal(inflater, R.layout.component_select_brush_outline, root, attachToRoot, component);
  }

  /**
   * Without a parent, the root's layout_ attributes are dropped, and a container that adds it
   * later gives it default params.
   */
  @NonNull
  public static ComponentSelectBrushOutlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ComponentSelectBrushOutlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushOutlineBinding>inflateInternal(inflater, R.layout.component_select_brush_outline, null, false, component);
  }

  /**
   * view must be the root of an inflated component_select_brush_outline layout, since the layout
   * id picks the binding class.
   */
  public static ComponentSelectBrushOutlineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ComponentSelectBrushOutlineBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ComponentSelectBrushOutlineBinding)bind(component, view, R.layout.component_select_brush_outline);
  }
}
