/*
 * Concrete binding for component_select_brush_seekbar. The public constructor finds the bound
 * views once with mapBindings, using a fixed table from view id to array slot, then passes them to
 * the parent in the parent's parameter order. No variables are bound, so the only state is
 * mDirtyFlags. The constructor's invalidateAll sets bit 0 and asks for a rebind, executeBindings
 * clears the flags, and hasPendingBindings reports whether any bit is still set.
 */
package com.miratia.drawingboard.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;

public class ComponentSelectBrushSeekbarBindingImpl extends ComponentSelectBrushSeekbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Values are indexes into the array mapBindings returns; slot 0 holds the root
        // LinearLayout, so the id-mapped views start at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_select_brush_menu_tv_sub_menu_title, 1);
        sViewsWithIds.put(R.id.view_select_brush_menu_btn_minus_sub_menu, 2);
        sViewsWithIds.put(R.id.view_select_brush_menu_seekbar_sub_menu, 3);
        sViewsWithIds.put(R.id.view_select_brush_menu_btn_plus_sub_menu, 4);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ComponentSelectBrushSeekbarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the array length: the root plus the four views in the table. Adding a view means
        // growing this count and the table together.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ComponentSelectBrushSeekbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's parameter order, not slot order: bindings[2] is the minus
        // button and bindings[4] the plus button, with the seekbar at slot 3 and the title at slot
        // 1. The 0 says no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[4]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is nulled, then setRootTag records this binding on the root view so the
        // binding can be found from it later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with bit 0 dirty so the first rebind runs executeBindings, which brings the flags
        // to 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which executeBindings also writes; requestRebind runs after
        // the lock is released.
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
