/*
 * Concrete binding for the gradient component. mapBindings walks the inflated tree once and fills
 * a five-slot array: slot 0 holds the root LinearLayout and slots 1 to 4 hold the ids in
 * sViewsWithIds. The private constructor casts each slot into its field. The layout has no
 * variables or expressions, so the dirty flag only marks that a rebind was requested, and
 * executeBindings just clears it.
 */
package com.miratia.drawingboard.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;

public class ComponentSelectBrushGradientBindingImpl extends ComponentSelectBrushGradientBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The slot numbers must match the casts in the private constructor. A mismatch gives a
        // ClassCastException or puts the wrong view in a field.
        sViewsWithIds.put(R.id.view_select_pen_page_radiogroup_gradient, 1);
        sViewsWithIds.put(R.id.view_select_pen_page_radiobtn_gradient_linear, 2);
        sViewsWithIds.put(R.id.view_select_pen_page_radiobtn_gradient_radial, 3);
        sViewsWithIds.put(R.id.view_select_pen_page_view_gradient_setting, 4);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ComponentSelectBrushGradientBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the array size: the root plus the four ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ComponentSelectBrushGradientBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioGroup) bindings[1]
            , (com.miratia.drawingboard.menu.main.widget.GradientRangeSettingView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is cleared once mapBindings has read it. setRootTag then stores
        // this binding on root, so later lookups of the view return it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is written to the views. Clearing the flag makes hasPendingBindings return
            // false until invalidateAll sets 0x1 again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
