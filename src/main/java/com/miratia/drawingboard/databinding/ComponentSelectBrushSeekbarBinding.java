/*
 * Gives typed access to the four widgets of the component_select_brush_seekbar layout: a title
 * TextView, an AppCompatSeekBar and a minus and a plus Button. Callers get an instance in one of
 * two ways: an inflate overload builds the view tree, and bind wraps a tree that already exists.
 * Both end in ViewDataBinding calls keyed on R.layout.component_select_brush_seekbar. The public
 * fields are final and set once in the constructor, so a held instance keeps pointing at the same
 * views for its whole life.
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
 * Abstract with a protected constructor, so only a layout-specific subclass can fill the fields,
 * and it decides which found view goes into which field.
 */
public abstract class ComponentSelectBrushSeekbarBinding extends ViewDataBinding {
  @NonNull
  public final Button viewSelectBrushMenuBtnMinusSubMenu;

  @NonNull
  public final Button viewSelectBrushMenuBtnPlusSubMenu;

  @NonNull
  public final AppCompatSeekBar viewSelectBrushMenuSeekbarSubMenu;

  @NonNull
  public final TextView viewSelectBrushMenuTvSubMenuTitle;

  /**
   * _localFieldCount is handed unchanged to ViewDataBinding, which sizes its tracking of observed
   * fields from it; a binding with nothing to observe passes 0.
   */
  protected ComponentSelectBrushSeekbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button viewSelectBrushMenuBtnMinusSubMenu, Button viewSelectBrushMenuBtnPlusSubMenu,
      AppCompatSeekBar viewSelectBrushMenuSeekbarSubMenu, TextView viewSelectBrushMenuTvSubMenuTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewSelectBrushMenuBtnMinusSubMenu = viewSelectBrushMenuBtnMinusSubMenu;
    this.viewSelectBrushMenuBtnPlusSubMenu = viewSelectBrushMenuBtnPlusSubMenu;
    this.viewSelectBrushMenuSeekbarSubMenu = viewSelectBrushMenuSeekbarSubMenu;
    this.viewSelectBrushMenuTvSubMenuTitle = viewSelectBrushMenuTvSubMenuTitle;
  }

  /**
   * Uses the app-wide default binding component; with attachToRoot false, root only lends layout
   * params and the caller must add the view to a parent itself.
   */
  @NonNull
  public static ComponentSelectBrushSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated; it takes an explicit component and is where the three-argument overload
   * ends up.
   */
  @NonNull
  @Deprecated
  public static ComponentSelectBrushSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushSeekbarBinding>inflateInternal(inflater, R.layout.component_select_brush_seekbar, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent. The layout's root therefore gets no layout params from a container,
   * and the caller must attach it.
   */
  @NonNull
  public static ComponentSelectBrushSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the parentless overload but with an explicit component; it passes null and false for
   * root and attachToRoot.
   */
  @NonNull
  @Deprecated
  public static ComponentSelectBrushSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushSeekbarBinding>inflateInternal(inflater, R.layout.component_select_brush_seekbar, null, false, component);
  }

  /**
   * The view has to be the root of a tree inflated from component_select_brush_seekbar, because
   * the lookup below is keyed on that layout id.
   */
  public static ComponentSelectBrushSeekbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ComponentSelectBrushSeekbarBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the binding is requested for this layout id only.
    return (ComponentSelectBrushSeekbarBinding)bind(component, view, R.layout.component_select_brush_seekbar);
  }
}
