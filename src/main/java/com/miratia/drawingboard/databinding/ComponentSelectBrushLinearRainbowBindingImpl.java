/*
 * Concrete binding for the rainbow component. mapBindings fills a five-slot array from one walk of
 * the tree. Slot 0 is the root, which doubles as the viewSelectPenPageLinearRainbow field, and
 * slots 1 to 4 hold the ids registered below. The layout has no variables, so executeBindings only
 * clears the dirty flag that invalidateAll sets.
 */
package com.miratia.drawingboard.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;

public class ComponentSelectBrushLinearRainbowBindingImpl extends ComponentSelectBrushLinearRainbowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The slots are 1 title, 2 minus, 3 seek bar and 4 plus. They must agree with the casts in
        // the private constructor.
        sViewsWithIds.put(R.id.view_select_pen_page_tv_linear_rainbow, 1);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_minus_linear_rainbow, 2);
        sViewsWithIds.put(R.id.view_select_pen_page_seekbar_linear_rainbow, 3);
        sViewsWithIds.put(R.id.view_select_pen_page_btn_plus_linear_rainbow, 4);
    }

    public ComponentSelectBrushLinearRainbowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the array size: the root plus the four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ComponentSelectBrushLinearRainbowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // The root needs no separate field because it is already viewSelectPenPageLinearRainbow.
        // Its layout tag is cleared after mapBindings has read it, and setRootTag stores this
        // binding on the root instead.
        this.viewSelectPenPageLinearRainbow.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, and any nonzero value means a rebind is pending.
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
