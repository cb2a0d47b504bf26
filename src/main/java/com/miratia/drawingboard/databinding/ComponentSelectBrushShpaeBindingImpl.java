/*
 * Concrete binding for component_select_brush_shpae. The public constructor resolves six view
 * slots once through mapBindings and a fixed id-to-slot table, then hands the five widgets to the
 * parent, keeping the root FrameLayout privately. Nothing is bound from variables: the
 * constructor's invalidateAll sets bit 0 of mDirtyFlags, executeBindings clears it, and
 * hasPendingBindings tests it, all under the object's lock.
 */
package com.miratia.drawingboard.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;

public class ComponentSelectBrushShpaeBindingImpl extends ComponentSelectBrushShpaeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_select_pen_page_radiogroup_mode, 1);
        sViewsWithIds.put(R.id.view_select_pen_page_radiobtn_normal_mode, 2);
        sViewsWithIds.put(R.id.view_select_pen_page_radiobtn_line_mode, 3);
        sViewsWithIds.put(R.id.view_select_pen_page_radiobtn_rect_mode, 4);
        sViewsWithIds.put(R.id.view_select_pen_page_radiobtn_oval_mode, 5);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public ComponentSelectBrushShpaeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the array length, the root plus five mapped views; this count and the table must
        // change together.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ComponentSelectBrushShpaeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order differs from the parameter order. The line button comes from slot 3,
        // normal from 2, oval from 5, rect from 4 and the group from 1. Passing 0 means no
        // observed fields.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioGroup) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // The root's tag is reset, then setRootTag records this binding on the root so the binding
        // can be found from that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks bit 0 dirty so that the first rebind runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Writes to mDirtyFlags are locked because executeBindings changes the same field;
        // requestRebind is called outside the lock.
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
