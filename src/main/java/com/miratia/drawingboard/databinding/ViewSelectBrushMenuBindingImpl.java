/*
 * Binds the brush-selection menu layout by resolving its inflated views into a 46-slot array and
 * handing the typed views to the superclass. A static table records which slots come from included
 * sub-layouts and which are found by view id. Five included component bindings are registered as
 * children, and most methods here just fan out to those five in turn. Change tracking lives in
 * mDirtyFlags, a bit set guarded by synchronizing on this object: invalidateAll sets the
 * full-rebind bit, onFieldChange sets a per-child bit when a child reports a change, and
 * executeBindings clears the bits and runs each child's bindings.
 */
package com.miratia.drawingboard.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;

public class ViewSelectBrushMenuBindingImpl extends ViewSelectBrushMenuBinding  {

    /**
     * Describes, for the slots that hold views, which of their children come from included
     * layouts. It is built once for the class and shared by every instance.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 46 is the total slot count and must equal the count passed to mapBindings in the public
        // constructor; slots 0 to 45 are all used below.
        sIncludes = new ViewDataBinding.IncludedLayouts(46);
        // Slot 1, the inner LinearLayout, contains one include that lands in slot 3. The three
        // parallel arrays give the include tag, the target slot and the layout resource, so they
        // must stay the same length and in the same order.
        sIncludes.setIncludes(1, 
            new String[] {"component_select_brush_linear_rainbow"},
            new int[] {3},
            new int[] {com.miratia.drawingboard.R.layout.component_select_brush_linear_rainbow});
        // Slot 2, the ViewFlipper, holds four includes in slots 4 to 7. For example the seekbar
        // component goes to slot 6, which the constructor casts to
        // ComponentSelectBrushSeekbarBinding, so reordering these arrays means reordering those
        // casts.
        sIncludes.setIncludes(2, 
            new String[] {"component_select_brush_shpae", "component_select_brush_gradient", "component_select_brush_seekbar", "component_select_brush_outline"},
            new int[] {4, 5, 6, 7},
            new int[] {com.miratia.drawingboard.R.layout.component_select_brush_shpae, com.miratia.drawingboard.R.layout.component_select_brush_gradient, com.miratia.drawingboard.R.layout.component_select_brush_seekbar, com.miratia.drawingboard.R.layout.component_select_brush_outline});
        // Maps view ids that have no binding tag to fixed slots 8 to 45, so mapBindings can place
        // them by id while walking the tree.
        sViewsWithIds = new SparseIntArray();
        // Each slot number here is read back by a cast in the private constructor, e.g. slot 8
        // becomes a LinearLayout. Changing a number without changing its cast gives a
        // ClassCastException or a wrong view.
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
    private final android.widget.LinearLayout boundLinearLayout;

    /**
     * Walks the inflated root once with mapBindings, filling a fresh 46-entry array from the
     * include and id tables, then delegates to the private constructor.
     */
    public ViewSelectBrushMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private ViewSelectBrushMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of locally observed fields, matching localFieldId 0 to 4 in
        // onFieldChange and dirty bits 0 to 4. The casts must follow the superclass constructor's
        // parameter order exactly; slot 0 is the CardView root and slot 2 the ViewFlipper.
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
        // Slot 1 is not passed to the superclass, so it is kept as a private field here. Its
        // lookup tag is cleared once the view has been found.
        this.boundLinearLayout = (android.widget.LinearLayout) bindings[1];
        this.boundLinearLayout.setTag(null);
        // Registers each included binding as a child of this one, so the children's bindings run
        // from this binding's executeBindings and their changes reach onFieldChange.
        setContainedBinding(this.viewSelectBrushMenuLinearRainbow);
        this.viewSelectBrushMenuRootview.setTag(null);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushGradient);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushOutline);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushSeekbar);
        setContainedBinding(this.viewSelectBrushMenuSelectBrushShpae);
        this.viewSelectBrushMenuViewflipperSubMenu.setTag(null);
        // Stores this binding on the root view, then invalidateAll forces the first full bind so
        // the children bind before first display.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces any earlier bits with only bit 5 (0x20), which also overwrites the all-ones
     * starting value of mDirtyFlags. It then invalidates all five children and schedules one
     * rebind for this binding.
     */
    @Override
    public void invalidateAll() {
        // The lock orders this write against the clear in executeBindings and the bit-setting in
        // the onChange methods, which may run on other threads.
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
     * Checks its own flags under the lock first, then asks each child outside the lock, and
     * returns true at the first source of pending work. False means this binding and all five
     * children are fully bound.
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
     * Accepts any variable id by returning true but stores nothing and sets no dirty bit, so
     * calling it never triggers a rebind.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Passes the same owner to every child so that any lifecycle-aware observation inside the
     * included layouts follows this binding's owner.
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
     * localFieldId selects the child in the order seekbar, outline, shape, gradient, rainbow, the
     * same order as dirty bits 0 to 4. Any other id returns false, which requests no rebind.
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
     * Only fieldId 0, the identifier for a change to the whole object, counts. It sets bit 0 (0x1)
     * and returns true so the caller schedules a rebind; any other field id is ignored.
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushSeekbar(com.miratia.drawingboard.databinding.ComponentSelectBrushSeekbarBinding ViewSelectBrushMenuSelectBrushSeekbar, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Same pattern with bit 1 (0x2): an outline change leaves mDirtyFlags at 0x2 if it was clear,
     * so hasPendingBindings reports true until executeBindings runs.
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushOutline(com.miratia.drawingboard.databinding.ComponentSelectBrushOutlineBinding ViewSelectBrushMenuSelectBrushOutline, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Same pattern with bit 2 (0x4) for the shape component.
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushShpae(com.miratia.drawingboard.databinding.ComponentSelectBrushShpaeBinding ViewSelectBrushMenuSelectBrushShpae, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Same pattern with bit 3 (0x8) for the gradient component; combined with a pending outline
     * change the flags read 0xA.
     */
    private boolean onChangeViewSelectBrushMenuSelectBrushGradient(com.miratia.drawingboard.databinding.ComponentSelectBrushGradientBinding ViewSelectBrushMenuSelectBrushGradient, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Same pattern with bit 4 (0x10) for the rainbow component, the one included under slot 1
     * rather than under the ViewFlipper.
     */
    private boolean onChangeViewSelectBrushMenuLinearRainbow(com.miratia.drawingboard.databinding.ComponentSelectBrushLinearRainbowBinding ViewSelectBrushMenuLinearRainbow, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every bit before the children run, so a change that arrives during the child passes
     * sets a fresh bit and leads to another pass instead of being wiped. None of the bits are read
     * here; each child re-binds whatever it holds as dirty.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the children in rainbow, shape, gradient, seekbar, outline order; executeBindingsOn
        // lets each child do its own pending work.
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
        flag 5 (0x20L): invalidateAll
    flag mapping end*/
}
