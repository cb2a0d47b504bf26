/*
 * Maps this module's layout resource ids and layout tags to data-binding classes. A static table
 * turns each resource id into a small local code, and getDataBinder switches on that code and then
 * picks the concrete binding by the root view's tag, so layouts with several configuration
 * variants choose the land, default or xlarge-land class. getLayoutId runs the reverse lookup from
 * tag to resource id, and collectDependencies returns the base adapters mapper so it is consulted
 * as well. The two nested holder classes keep their lookup tables unbuilt until first use.
 */
package com.miratia.drawingboard;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.databinding.ComponentSelectBrushGradientBindingImpl;
import com.miratia.drawingboard.databinding.ComponentSelectBrushLinearRainbowBindingImpl;
import com.miratia.drawingboard.databinding.ComponentSelectBrushOutlineBindingImpl;
import com.miratia.drawingboard.databinding.ComponentSelectBrushSeekbarBindingImpl;
import com.miratia.drawingboard.databinding.ComponentSelectBrushShpaeBindingImpl;
import com.miratia.drawingboard.databinding.ViewSelectBrushMenuBindingImpl;
import com.miratia.drawingboard.databinding.ViewSelectBrushMenuBindingLandImpl;
import com.miratia.drawingboard.databinding.ViewSelectBrushMenuBindingXlargeLandImpl;
import com.miratia.drawingboard.databinding.ViewToolMenuBindingImpl;
import com.miratia.drawingboard.databinding.ViewToolMenuBindingLandImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_COMPONENTSELECTBRUSHGRADIENT = 1;

  private static final int LAYOUT_COMPONENTSELECTBRUSHLINEARRAINBOW = 2;

  private static final int LAYOUT_COMPONENTSELECTBRUSHOUTLINE = 3;

  private static final int LAYOUT_COMPONENTSELECTBRUSHSEEKBAR = 4;

  private static final int LAYOUT_COMPONENTSELECTBRUSHSHPAE = 5;

  private static final int LAYOUT_VIEWSELECTBRUSHMENU = 6;

  private static final int LAYOUT_VIEWTOOLMENU = 7;

  /**
   * Maps resource id to local code; codes start at 1 because SparseIntArray.get returns 0 for an
   * absent key, which the callers read as not in this module.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_select_brush_gradient, LAYOUT_COMPONENTSELECTBRUSHGRADIENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_select_brush_linear_rainbow, LAYOUT_COMPONENTSELECTBRUSHLINEARRAINBOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_select_brush_outline, LAYOUT_COMPONENTSELECTBRUSHOUTLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_select_brush_seekbar, LAYOUT_COMPONENTSELECTBRUSHSEEKBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_select_brush_shpae, LAYOUT_COMPONENTSELECTBRUSHSHPAE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_select_brush_menu, LAYOUT_VIEWSELECTBRUSHMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_tool_menu, LAYOUT_VIEWTOOLMENU);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout id not registered above yields 0, skips the whole branch and falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is what separates configuration variants of one layout, so a root view without a
      // tag cannot be bound and is rejected outright.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_COMPONENTSELECTBRUSHGRADIENT: {
          if("layout/component_select_brush_gradient_0".equals(tag)) {
            return new ComponentSelectBrushGradientBindingImpl(component, view);
          }
          // A known layout with an unexpected tag throws rather than returning null, so a mismatch
          // between inflated layout and binding class fails at once.
          throw new IllegalArgumentException("The tag for component_select_brush_gradient is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTSELECTBRUSHLINEARRAINBOW: {
          if("layout/component_select_brush_linear_rainbow_0".equals(tag)) {
            return new ComponentSelectBrushLinearRainbowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_select_brush_linear_rainbow is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTSELECTBRUSHOUTLINE: {
          if("layout/component_select_brush_outline_0".equals(tag)) {
            return new ComponentSelectBrushOutlineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_select_brush_outline is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTSELECTBRUSHSEEKBAR: {
          if("layout/component_select_brush_seekbar_0".equals(tag)) {
            return new ComponentSelectBrushSeekbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_select_brush_seekbar is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPONENTSELECTBRUSHSHPAE: {
          if("layout/component_select_brush_shpae_0".equals(tag)) {
            return new ComponentSelectBrushShpaeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for component_select_brush_shpae is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSELECTBRUSHMENU: {
          // view_select_brush_menu has three variants sharing one resource id; only the tag on the
          // inflated root tells which binding class matches its views.
          if("layout-land/view_select_brush_menu_0".equals(tag)) {
            return new ViewSelectBrushMenuBindingLandImpl(component, view);
          }
          if("layout/view_select_brush_menu_0".equals(tag)) {
            return new ViewSelectBrushMenuBindingImpl(component, view);
          }
          if("layout-xlarge-land/view_select_brush_menu_0".equals(tag)) {
            return new ViewSelectBrushMenuBindingXlargeLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_select_brush_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTOOLMENU: {
          if("layout-land/view_tool_menu_0".equals(tag)) {
            return new ViewToolMenuBindingLandImpl(component, view);
          }
          if("layout/view_tool_menu_0".equals(tag)) {
            return new ViewToolMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_tool_menu is invalid. Received: " + tag);
        }
      }
    }
    // Null here means the id is not one of the seven layouts registered in the lookup table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload takes a root spread over several views; with no views there is nothing to
    // inspect.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and for every layout known here the method returns
    // null after that check, so its one effect is the exception for a missing tag.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null or unknown tags give 0, the same not-found value used elsewhere; several tags, such as
    // the three view_select_brush_menu variants, map to one resource id.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, mapping to "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds exactly the base adapters mapper, so lookups this class cannot answer can be tried
    // there.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static nested holder: the JVM initializes it, and so fills its table, only when sKeys is first
   * read.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse table keyed by the tag strings checked in getDataBinder; its keys must match those
   * literals exactly or getLayoutId and getDataBinder disagree.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/component_select_brush_gradient_0", com.miratia.drawingboard.R.layout.component_select_brush_gradient);
      sKeys.put("layout/component_select_brush_linear_rainbow_0", com.miratia.drawingboard.R.layout.component_select_brush_linear_rainbow);
      sKeys.put("layout/component_select_brush_outline_0", com.miratia.drawingboard.R.layout.component_select_brush_outline);
      sKeys.put("layout/component_select_brush_seekbar_0", com.miratia.drawingboard.R.layout.component_select_brush_seekbar);
      sKeys.put("layout/component_select_brush_shpae_0", com.miratia.drawingboard.R.layout.component_select_brush_shpae);
      sKeys.put("layout-land/view_select_brush_menu_0", com.miratia.drawingboard.R.layout.view_select_brush_menu);
      sKeys.put("layout/view_select_brush_menu_0", com.miratia.drawingboard.R.layout.view_select_brush_menu);
      sKeys.put("layout-xlarge-land/view_select_brush_menu_0", com.miratia.drawingboard.R.layout.view_select_brush_menu);
      sKeys.put("layout-land/view_tool_menu_0", com.miratia.drawingboard.R.layout.view_tool_menu);
      sKeys.put("layout/view_tool_menu_0", com.miratia.drawingboard.R.layout.view_tool_menu);
    }
  }
}
