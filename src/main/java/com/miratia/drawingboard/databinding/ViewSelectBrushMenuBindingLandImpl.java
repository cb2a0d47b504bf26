/*
 * Binds the landscape brush selection menu layout to typed view references and keeps its five
 * included sub-layout bindings in step with it. The static tables tell mapBindings where each view
 * belongs in a 46-slot array. Slot 1 holds one include, slot 2 holds four more, and views with ids
 * go to slots 8 to 45. The private constructor hands those slots to the superclass and links the
 * included bindings as children. After that, invalidateAll, hasPendingBindings, onFieldChange and
 * executeBindings share mDirtyFlags: each child owns one bit and bit 5 stands for this binding
 * itself.
 */
package com.miratia.drawingboard.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.BR;
import com.miratia.drawingboard.R;

public class ViewSelectBrushMenuBindingLandImpl extends ViewSelectBrushMenuBinding {

    /**
     * Tells mapBindings which layouts are included inside which parent slot, and into which slots
     * their bindings are stored.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The size 46 must equal the slot count passed to mapBindings in the public constructor,
        // which is one more than the highest slot used (45, the close button).
        sIncludes = new ViewDataBinding.IncludedLayouts(46);
        // The view in slot 1, kept below as mboundView1, contains one included layout whose
        // binding lands in slot 3. The three arrays line up by position: name, target slot, layout
        // resource.
        sIncludes.setIncludes(1,
                new String[]{"component_select_brush_linear_rainbow"},
                new int[]{3},
                new int[]{R.layout.component_select_brush_linear_rainbow});
        // The view in slot 2, the ViewFlipper handed to the superclass, contains four includes
        // stored in slots 4 to 7. Reordering one array without the other two would put a binding
        // in the wrong slot and fail the casts in the constructor.
        sIncludes.setIncludes(2,
                new String[]{"component_select_brush_shpae", "component_select_brush_gradient", "component_select_brush_seekbar", "component_select_brush_outline"},
                new int[]{4, 5, 6, 7},
                new int[]{R.layout.component_select_brush_shpae, R.layout.component_select_brush_gradient, R.layout.component_select_brush_seekbar, R.layout.component_select_brush_outline});
        // Maps each view id in the layout to its slot. mapBindings looks up every view's id here,
        // so a view whose id is missing from this table is never stored and its slot stays null.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_select_brush_menu_content_view, 8);
        sViewsWithIds.put(R.id.view_select_pen_page_view_preview, 9);
        sViewsWithIds.put(R.id.view_select_brush_menu_tv_speed_guide, 10);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_rotate, 11);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_color_picker, 12);
        sViewsWithIds.put(R.id.view_select_pen_page_gridview_color, 13);
        sViewsWithIds.put(R.id.view_select_brush_menu_view_disable_color1, 14);
        sViewsWithIds.put(R.id.view_select_pen_page_recyclerview_color, 15);
        sViewsWithIds.put(R.id.view_select_brush_menu_view_disable_color2, 16);
        sViewsWithIds.put(R.id.view_select_pen_page_eraser_mode_area, 17);
        sViewsWithIds.put(R.id.view_select_pen_page_checkbox_eraser_mode, 18);
        sViewsWithIds.put(R.id.view_select_brush_menu_btn_setting, 19);
        sViewsWithIds.put(R.id.view_select_pen_page_recyclerview_pen, 20);
        sViewsWithIds.put(R.id.view_select_pen_page_sub_pen_area, 21);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_sub_pen, 22);
        sViewsWithIds.put(R.id.view_select_pen_page_recyclerview_sub_pen, 23);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_custom_brush, 24);
        sViewsWithIds.put(R.id.view_select_pen_page_view_thickness, 25);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_thickness, 26);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_thickness, 27);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_thickness, 28);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_thickness, 29);
        sViewsWithIds.put(R.id.view_select_pen_page_view_fillcolor_setting, 30);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_fillcolor, 31);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_colorfill, 32);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_colorfill, 33);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_colorfill, 34);
        sViewsWithIds.put(R.id.view_select_pen_page_gradient_coverge, 35);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_gradient, 36);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_gradient, 37);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_gradient, 38);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_gradient, 39);
        sViewsWithIds.put(R.id.view_select_pen_page_tv_alpha, 40);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_alpha, 41);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_alpha, 42);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_alpha, 43);
        sViewsWithIds.put(R.id.view_select_pen_page_fl_adview, 44);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_close, 45);
    }

    // views
    @NonNull
    private final LinearLayout mboundView1;

    /**
     * Walks the inflated view tree once with the two static tables. The filled array is then
     * passed to the private constructor, which does the casting.
     */
    public ViewSelectBrushMenuBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }

    /**
     * The 5 is the number of local observers, one per included binding, matching cases 0 to 4 in
     * onFieldChange. The cast arguments must follow the superclass constructor's parameter order,
     * not slot order; for example, slot 19 (the settings FrameLayout) comes first and slot 0 (the
     * CardView root) comes fourth.
     */
    private ViewSelectBrushMenuBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 5
                , (android.widget.FrameLayout) bindings[19]
                , (android.widget.LinearLayout) bindings[8]
                , (com.miratia.drawingboard.databinding.ComponentSelectBrushLinearRainbowBinding) bindings[3]
                , (androidx.cardview.widget.CardView) bindings[0]
                , (com.miratia.drawingboard.databinding.ComponentSelectBrushGradientBinding) bindings[5]
                , (com.miratia.drawingboard.databinding.ComponentSelectBrushOutlineBinding) bindings[7]
                , (com.miratia.drawingboard.databinding.ComponentSelectBrushSeekbarBinding) bindings[6]
                , (com.miratia.drawingboard.databinding.ComponentSelectBrushShpaeBinding) bindings[4]
                , (com.miratia.drawingboard.library.common.widget.StrokeTextView) bindings[10]
                , (android.view.View) bindings[14]
                , (android.view.View) bindings[16]
                , (android.widget.ViewFlipper) bindings[2]
                , (android.widget.ImageButton) bindings[45]
                , (android.view.View) bindings[12]
                , (android.widget.FrameLayout) bindings[24]
                , (android.widget.Button) bindings[41]
                , (android.widget.Button) bindings[32]
                , (android.widget.Button) bindings[37]
                , (android.widget.Button) bindings[27]
                , (android.widget.Button) bindings[43]
                , (android.widget.Button) bindings[34]
                , (android.widget.Button) bindings[39]
                , (android.widget.Button) bindings[29]
                , (android.widget.ImageButton) bindings[11]
                , (androidx.appcompat.widget.SwitchCompat) bindings[18]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.FrameLayout) bindings[44]
                , (android.widget.LinearLayout) bindings[35]
                , (androidx.recyclerview.widget.RecyclerView) bindings[13]
                , (androidx.recyclerview.widget.RecyclerView) bindings[15]
                , (androidx.recyclerview.widget.RecyclerView) bindings[20]
                , (androidx.recyclerview.widget.RecyclerView) bindings[23]
                , (androidx.appcompat.widget.AppCompatSeekBar) bindings[42]
                , (androidx.appcompat.widget.AppCompatSeekBar) bindings[33]
                , (androidx.appcompat.widget.AppCompatSeekBar) bindings[38]
                , (androidx.appcompat.widget.AppCompatSeekBar) bindings[28]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.TextView) bindings[40]
                , (com.miratia.drawingboard.library.common.widget.AutoFitTextView) bindings[31]
                , (com.miratia.drawingboard.library.common.widget.AutoFitTextView) bindings[36]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[26]
                , (android.widget.LinearLayout) bindings[30]
                , (com.miratia.drawingboard.menu.main.widget.PreView) bindings[9]
                , (android.widget.LinearLayout) bindings[25]
        );
        // Slot 1 is not among the superclass fields, so this binding keeps it itself.
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        // Clears the tag mapBindings used to locate the view, so the view's tag is free for other
        // use after binding.
        this.mboundView1.setTag(null);
        // Registers each included binding as a child, so that a rebind it requests is routed
        // through this binding.
        setContainedBinding(this.viewSelectBrushMenuLinearRainbow);
        this.viewSelectBrushMenuRootview.setTag(null);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushGradient);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushOutline);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushSeekbar);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushShpae);
        this.viewSelectBrushMenuViewflipperSubMenu.setTag(null);
        // Stores this binding on the root view, so the binding can later be found again from the
        // view.
        setRootTag(root);
        // Forces the first pass of executeBindings for this binding and all five children.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x20, bit 5, rather than OR-ing it in, which drops any child bits already
            // set. Nothing is lost by this, because the five children are invalidated directly
            // below.
            mDirtyFlags = 0x20L;
        }
        viewSelectBrushMenuLinearRainbow.invalidateAll();
        viewSelectBrushMenuSelectBrushShpae.invalidateAll();
        viewSelectBrushMenuSelectBrushGradient.invalidateAll();
        viewSelectBrushMenuSelectBrushSeekbar.invalidateAll();
        viewSelectBrushMenuSelectBrushOutline.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks this binding's own bits first, then each child in turn, and returns at the first
        // one with pending work. Example: mDirtyFlags is 0 but the outline child is dirty, so the
        // fifth check returns true.
        synchronized (this) {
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
     * This layout declares no variables, so every id is ignored. It still reports true, meaning a
     * caller setting any variable sees success and gets no rebind.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Passes the same owner down to every included binding, so their observers follow the same
     * lifecycle as this one.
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId picks the child that raised the change, in the same order as the flag
        // mapping below. An id outside 0 to 4 falls through to false, which means no rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewSelectBrushMenuSelectBrushSeekbar((com.miratia.drawingboard.databinding.ComponentSelectBrushSeekbarBinding) object, fieldId);
            case 1:
                return onChangeViewSelectBrushMenuSelectBrushOutline((com.miratia.drawingboard.databinding.ComponentSelectBrushOutlineBinding) object, fieldId);
            case 2:
                return onChangeViewSelectBrushMenuSelectBrushShpae((com.miratia.drawingboard.databinding.ComponentSelectBrushShpaeBinding) object, fieldId);
            case 3:
                return onChangeViewSelectBrushMenuSelectBrushGradient((com.miratia.drawingboard.databinding.ComponentSelectBrushGradientBinding) object, fieldId);
            case 4:
                return onChangeViewSelectBrushMenuLinearRainbow((com.miratia.drawingboard.databinding.ComponentSelectBrushLinearRainbowBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Only a change reported as BR._all, meaning the whole child, marks bit 0 (0x1) and returns
     * true so a rebind is scheduled. Any other field id leaves the flags alone and returns false.
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushSeekbar(com.miratia.drawingboard.databinding.ComponentSelectBrushSeekbarBinding ViewSelectBrushMenuSelectBrushSeekbar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule as for the seekbar child, using bit 1 (0x2). For example, flags of 0x1 become 0x3.
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushOutline(com.miratia.drawingboard.databinding.ComponentSelectBrushOutlineBinding ViewSelectBrushMenuSelectBrushOutline, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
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
        if (fieldId == BR._all) {
            synchronized (this) {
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
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule, using bit 4 (0x10). With all five children changed, the flags read 0x1F.
     */
    private boolean onChangeViewSelectBrushMenuLinearRainbow(com.miratia.drawingboard.databinding.ComponentSelectBrushLinearRainbowBinding ViewSelectBrushMenuLinearRainbow, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are cleared before the children run. A change arriving while they execute
     * therefore sets a fresh bit that survives until the next pass, instead of being wiped
     * afterwards.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // This layout has no binding expressions of its own, so the only work here is running each
        // child's pending bindings, in the same order used by invalidateAll and
        // hasPendingBindings.
        executeBindingsOn(viewSelectBrushMenuLinearRainbow);
        executeBindingsOn(viewSelectBrushMenuSelectBrushShpae);
        executeBindingsOn(viewSelectBrushMenuSelectBrushGradient);
        executeBindingsOn(viewSelectBrushMenuSelectBrushSeekbar);
        executeBindingsOn(viewSelectBrushMenuSelectBrushOutline);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewSelectBrushMenuSelectBrushSeekbar
        flag 1 (0x2L): viewSelectBrushMenuSelectBrushOutline
        flag 2 (0x4L): viewSelectBrushMenuSelectBrushShpae
        flag 3 (0x8L): viewSelectBrushMenuSelectBrushGradient
        flag 4 (0x10L): viewSelectBrushMenuLinearRainbow
        flag 5 (0x20L): null
    flag mapping end*/
}
