/*
 * Gives typed access to five widgets of the component_select_brush_shpae layout: one RadioGroup
 * and four RadioButtons, named for normal, line, rect and oval modes. Instances come from an
 * inflate overload, which builds the tree, or from bind, which wraps an existing one. Every path
 * reaches ViewDataBinding with R.layout.component_select_brush_shpae as the key. Fields are final
 * and assigned once by the protected constructor.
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

/**
 * Abstract, so only a layout-specific subclass can call the constructor and choose which found
 * view fills each field.
 */
public abstract class ComponentSelectBrushShpaeBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton viewSelectPenPageRadiobtnLineMode;

  @NonNull
  public final RadioButton viewSelectPenPageRadiobtnNormalMode;

  @NonNull
  public final RadioButton viewSelectPenPageRadiobtnOvalMode;

  @NonNull
  public final RadioButton viewSelectPenPageRadiobtnRectMode;

  /**
   * The RadioGroup is held separately from its buttons; its checked-change events are where a
   * caller reads which mode button is checked.
   */
  @NonNull
  public final RadioGroup viewSelectPenPageRadiogroupMode;

  /**
   * The four RadioButtons arrive sorted by name (line, normal, oval, rect), not in layout order.
   * They share a type, so a swapped argument compiles and only shows at run time.
   */
  protected ComponentSelectBrushShpaeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton viewSelectPenPageRadiobtnLineMode,
      RadioButton viewSelectPenPageRadiobtnNormalMode,
      RadioButton viewSelectPenPageRadiobtnOvalMode, RadioButton viewSelectPenPageRadiobtnRectMode,
      RadioGroup viewSelectPenPageRadiogroupMode) {
    // _localFieldCount goes unchanged to ViewDataBinding, which sizes its observed-field tracking
    // from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.viewSelectPenPageRadiobtnLineMode = viewSelectPenPageRadiobtnLineMode;
    this.viewSelectPenPageRadiobtnNormalMode = viewSelectPenPageRadiobtnNormalMode;
    this.viewSelectPenPageRadiobtnOvalMode = viewSelectPenPageRadiobtnOvalMode;
    this.viewSelectPenPageRadiobtnRectMode = viewSelectPenPageRadiobtnRectMode;
    this.viewSelectPenPageRadiogroupMode = viewSelectPenPageRadiogroupMode;
  }

  /**
   * Uses the default binding component; with attachToRoot false, root only supplies layout params
   * and the caller attaches the view.
   */
  @NonNull
  public static ComponentSelectBrushShpaeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated variant with an explicit component, reached by the three-argument overload.
   */
  @NonNull
  @Deprecated
  public static ComponentSelectBrushShpaeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushShpaeBinding>inflateInternal(inflater, R.layout.component_select_brush_shpae, root, attachToRoot, component);
  }

  /**
   * Parentless inflate: the layout's root gets no layout params from a container until the caller
   * adds it somewhere.
   */
  @NonNull
  public static ComponentSelectBrushShpaeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes null and false for root and attachToRoot along with the given component.
   */
  @NonNull
  @Deprecated
  public static ComponentSelectBrushShpaeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ComponentSelectBrushShpaeBinding>inflateInternal(inflater, R.layout.component_select_brush_shpae, null, false, component);
  }

  /**
   * view must be the root of a tree inflated from component_select_brush_shpae, since the lookup
   * is keyed on that layout id.
   */
  public static ComponentSelectBrushShpaeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ComponentSelectBrushShpaeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is sound because the binding is requested for this layout id alone.
    return (ComponentSelectBrushShpaeBinding)bind(component, view, R.layout.component_select_brush_shpae);
  }
}
