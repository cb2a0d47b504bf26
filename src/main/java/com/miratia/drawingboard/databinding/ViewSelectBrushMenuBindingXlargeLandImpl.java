/*
 * Binds the extra-large landscape brush menu layout, whose bound views are delegated to five
 * included component layouts. A static table gives each of the 46 binding slots either an include
 * or a view id. The public constructor fills the slot array once and passes the typed views to the
 * base binding, then registers the five child bindings. Dirty flags record which child reported a
 * change: invalidateAll sets a starting flag and invalidates the children, and executeBindings
 * clears the flags and runs each child's bindings. setVariable stores nothing, so every binding
 * pass is the children's work.
 */
package com.miratia.drawingboard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;

public class ViewSelectBrushMenuBindingXlargeLandImpl extends ViewSelectBrushMenuBinding {

    /**
     * Describes which slots hold included layouts. mapBindings uses it to create a child binding
     * for each include while it walks the view tree.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slot indices for views that are found by id rather than by layout tag.
     * Slots 0, 1 and 2 are absent here because those views are located through their layout tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size 46 must equal the slot count passed to mapBindings in the public constructor. A
        // smaller value would leave include slots outside the table's range.
        sIncludes = new ViewDataBinding.IncludedLayouts(46);
        // Slot 1, the LinearLayout kept as mboundView1, contains one include whose binding lands
        // in slot 3. The name, slot and layout arrays are parallel and must stay the same length
        // and order.
        sIncludes.setIncludes(1, 
            new String[] {"component_select_brush_linear_rainbow"},
            new int[] {3},
            new int[] {R.layout.component_select_brush_linear_rainbow});
        // Slot 2, the ViewFlipper handed to the base class, contains four includes in slots 4 to
        // 7, in array order. For example, the gradient layout is the second entry, so it goes to
        // slot 5, which the private constructor casts to ComponentSelectBrushGradientBinding.
        sIncludes.setIncludes(2, 
            new String[] {"component_select_brush_shpae", "component_select_brush_gradient", "component_select_brush_seekbar", "component_select_brush_outline"},
            new int[] {4, 5, 6, 7},
            new int[] {R.layout.component_select_brush_shpae,
                R.layout.component_select_brush_gradient,
                R.layout.component_select_brush_seekbar,
                R.layout.component_select_brush_outline});
        // Each id's slot number must agree with the cast applied to the same index in the private
        // constructor. For example, the setting button maps to 14, and bindings[14] is cast to
        // FrameLayout. A mismatch would fail with ClassCastException when the binding is built.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.view_select_brush_menu_content_view, 8);
        sViewsWithIds.put(R.id.view_select_pen_page_view_preview, 9);
        sViewsWithIds.put(R.id.view_select_brush_menu_tv_speed_guide, 10);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_rotate, 11);
        sViewsWithIds.put(R.id.view_select_pen_page_eraser_mode_area, 12);
        sViewsWithIds.put(R.id.view_select_pen_page_checkbox_eraser_mode, 13);
        sViewsWithIds.put(R.id.view_select_brush_menu_btn_setting, 14);
        sViewsWithIds.put(R.id.view_select_pen_page_recyclerview_pen, 15);
        sViewsWithIds.put(R.id.view_select_pen_page_sub_pen_area, 16);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_sub_pen, 17);
        sViewsWithIds.put(R.id.view_select_pen_page_recyclerview_sub_pen, 18);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_custom_brush, 19);
        sViewsWithIds.put(R.id.view_select_pen_page_view_thickness, 20);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_thickness, 21);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_thickness, 22);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_thickness, 23);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_thickness, 24);
        sViewsWithIds.put(R.id.view_select_pen_page_view_fillcolor_setting, 25);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_fillcolor, 26);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_colorfill, 27);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_colorfill, 28);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_colorfill, 29);
        sViewsWithIds.put(R.id.view_select_pen_page_gradient_coverge, 30);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_gradient, 31);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_gradient, 32);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_gradient, 33);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_gradient, 34);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_alpha, 35);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_alpha, 36);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_alpha, 37);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_alpha, 38);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_color_picker, 39);
        sViewsWithIds.put(R.id.view_select_pen_page_gridview_color, 40);
        sViewsWithIds.put(R.id.view_select_brush_menu_view_disable_color1, 41);
        sViewsWithIds.put(R.id.view_select_pen_page_recyclerview_color, 42);
        sViewsWithIds.put(R.id.view_select_brush_menu_view_disable_color2, 43);
        sViewsWithIds.put(R.id.view_select_pen_page_fl_adview, 44);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_close, 45);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    /**
     * Walks the root view once through mapBindings, collecting the 46 slots, and hands the filled
     * array to the private constructor. Slot 0 is the root itself, a CardView.
     */
    public ViewSelectBrushMenuBindingXlargeLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private ViewSelectBrushMenuBindingXlargeLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of locally observed fields, one per included child binding. It must
        // match localFieldId 0 to 4 in onFieldChange. The casts follow the base constructor's
        // parameter order, not slot order, so reordering either side mismatches views.
        super(bindingComponent, root, 5
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[8]
            , (com.miratia.drawingboard.databinding.ComponentSelectBrushLinearRainbowBinding) bindings[3]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (com.miratia.drawingboard.databinding.ComponentSelectBrushGradientBinding) bindings[5]
            , (com.miratia.drawingboard.databinding.ComponentSelectBrushOutlineBinding) bindings[7]
            , (com.miratia.drawingboard.databinding.ComponentSelectBrushSeekbarBinding) bindings[6]
            , (com.miratia.drawingboard.databinding.ComponentSelectBrushShpaeBinding) bindings[4]
            , (com.miratia.drawingboard.library.common.widget.StrokeTextView) bindings[10]
            , (android.view.View) bindings[41]
            , (android.view.View) bindings[43]
            , (android.widget.ViewFlipper) bindings[2]
            , (android.widget.ImageButton) bindings[45]
            , (android.view.View) bindings[39]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.Button) bindings[36]
            , (android.widget.Button) bindings[27]
            , (android.widget.Button) bindings[32]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[38]
            , (android.widget.Button) bindings[29]
            , (android.widget.Button) bindings[34]
            , (android.widget.Button) bindings[24]
            , (android.widget.ImageButton) bindings[11]
            , (androidx.appcompat.widget.SwitchCompat) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[44]
            , (android.widget.LinearLayout) bindings[30]
            , (androidx.recyclerview.widget.RecyclerView) bindings[40]
            , (androidx.recyclerview.widget.RecyclerView) bindings[42]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[37]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[28]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[33]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[23]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[35]
            , (com.miratia.drawingboard.library.common.widget.AutoFitTextView) bindings[26]
            , (com.miratia.drawingboard.library.common.widget.AutoFitTextView) bindings[31]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[21]
            , (android.widget.LinearLayout) bindings[25]
            , (com.miratia.drawingboard.menu.main.widget.PreView) bindings[9]
            , (android.widget.LinearLayout) bindings[20]
            );
        // This view has no id, so the base class has no field for it and it is held here instead.
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        // Clears the tag that was used to locate this view during mapping, leaving the view's tag
        // unused afterwards.
        this.mboundView1.setTag(null);
        // Attaches each included binding to this one so that changes and rebinding in the child
        // are driven through this parent.
        setContainedBinding(this.viewSelectBrushMenuLinearRainbow);
        this.viewSelectBrushMenuRootview.setTag(null);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushGradient);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushOutline);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushSeekbar);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushShpae);
        this.viewSelectBrushMenuViewflipperSubMenu.setTag(null);
        // Associates the root view with this binding so that later lookups on the view return this
        // instance.
        setRootTag(root);
        // Starts in a fully dirty state, so the first frame runs a binding pass for all included
        // layouts.
        invalidateAll();
    }

    /**
     * Sets only flag 5, which has no source field. It serves to make the flags non-zero so that
     * hasPendingBindings reports true. Each child is then invalidated before requestRebind
     * schedules the pass. The lock covers only the flag write.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        viewSelectBrushMenuLinearRainbow.invalidateAll();
        viewSelectBrushMenuSelectBrushShpae.invalidateAll();
        viewSelectBrushMenuSelectBrushGradient.invalidateAll();
        viewSelectBrushMenuSelectBrushSeekbar.invalidateAll();
        viewSelectBrushMenuSelectBrushOutline.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true if this binding's own flags are non-zero or if any child still has work
     * pending. The children are checked in a fixed order, and the first one with pending work ends
     * the search.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (viewSelectBrushMenuLinearRainbow.hasPendingBindings()) {
            return true;
        }
        if (viewSelectBrushMenuSelectBrushShpae.hasPendingBindings()) {
            return true;
        }
        if (viewSelectBrushMenuSelectBrushGradient.hasPendingBindings()) {
            return true;
        }
        if (viewSelectBrushMenuSelectBrushSeekbar.hasPendingBindings()) {
            return true;
        }
        if (viewSelectBrushMenuSelectBrushOutline.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts any variable id and value but stores neither, so callers always see success and
     * nothing is rebound.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Passes the same owner to every included binding after the base class records it. Without
     * this, the children would keep their previous owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        viewSelectBrushMenuLinearRainbow.setLifecycleOwner(lifecycleOwner);
        viewSelectBrushMenuSelectBrushShpae.setLifecycleOwner(lifecycleOwner);
        viewSelectBrushMenuSelectBrushGradient.setLifecycleOwner(lifecycleOwner);
        viewSelectBrushMenuSelectBrushSeekbar.setLifecycleOwner(lifecycleOwner);
        viewSelectBrushMenuSelectBrushOutline.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Dispatches by which child binding reported a change. The ids 0 to 4 correspond to flag bits
     * 0 to 4 in the flag mapping below. For example, id 3 reaches the gradient handler, which ORs
     * in 0x8. Unknown ids return false and set no flag.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewSelectBrushMenuSelectBrushSeekbar((com.miratia.drawingboard.databinding.ComponentSelectBrushSeekbarBinding) object, fieldId);
            case 1 :
                return onChangeViewSelectBrushMenuSelectBrushOutline((com.miratia.drawingboard.databinding.ComponentSelectBrushOutlineBinding) object, fieldId);
            case 2 :
                return onChangeViewSelectBrushMenuSelectBrushShpae((com.miratia.drawingboard.databinding.ComponentSelectBrushShpaeBinding) object, fieldId);
            case 3 :
                return onChangeViewSelectBrushMenuSelectBrushGradient((com.miratia.drawingboard.databinding.ComponentSelectBrushGradientBinding) object, fieldId);
            case 4 :
                return onChangeViewSelectBrushMenuLinearRainbow((com.miratia.drawingboard.databinding.ComponentSelectBrushLinearRainbowBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change to the whole child object, sets a flag and returns true. Changes to
     * any other field id are reported as unhandled.
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushSeekbar(com.miratia.drawingboard.databinding.ComponentSelectBrushSeekbarBinding ViewSelectBrushMenuSelectBrushSeekbar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as the seekbar handler, using bit 1 (0x2).
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushOutline(com.miratia.drawingboard.databinding.ComponentSelectBrushOutlineBinding ViewSelectBrushMenuSelectBrushOutline, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, using bit 2 (0x4).
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushShpae(com.miratia.drawingboard.databinding.ComponentSelectBrushShpaeBinding ViewSelectBrushMenuSelectBrushShpae, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, using bit 3 (0x8).
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushGradient(com.miratia.drawingboard.databinding.ComponentSelectBrushGradientBinding ViewSelectBrushMenuSelectBrushGradient, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, using bit 4 (0x10).
     */
    private boolean onChangeViewSelectBrushMenuLinearRainbow(com.miratia.drawingboard.databinding.ComponentSelectBrushLinearRainbowBinding ViewSelectBrushMenuLinearRainbow, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Clears all flags before running the children's bindings. A change reported while the
     * children are running therefore sets a fresh flag instead of being wiped out afterwards. This
     * layout binds no expressions of its own, so all the work happens in the child calls.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(viewSelectBrushMenuLinearRainbow);
        executeBindingsOn(viewSelectBrushMenuSelectBrushShpae);
        executeBindingsOn(viewSelectBrushMenuSelectBrushGradient);
        executeBindingsOn(viewSelectBrushMenuSelectBrushSeekbar);
        executeBindingsOn(viewSelectBrushMenuSelectBrushOutline);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewSelectBrushMenuSelectBrushSeekbar
        flag 1 (0x2L): viewSelectBrushMenuSelectBrushOutline
        flag 2 (0x4L): viewSelectBrushMenuSelectBrushShpae
        flag 3 (0x8L): viewSelectBrushMenuSelectBrushGradient
        flag 4 (0x10L): viewSelectBrushMenuLinearRainbow
        flag 5 (0x20L): null
    flag mapping end*/
}
