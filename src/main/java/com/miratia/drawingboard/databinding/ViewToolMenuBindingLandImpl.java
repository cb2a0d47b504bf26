/*
 * Holds the same tool menu views as ViewToolMenuBindingImpl in this document, under an identical
 * id-to-slot table, cast order and rebind cycle, so any change to the layout's bound views has to
 * be made in both classes. Construction maps the 42 slots once and passes them to
 * ViewToolMenuBinding; after that the only state is a long dirty flag guarded by this object's
 * lock, set by invalidateAll, read by hasPendingBindings and cleared by executeBindings.
 */
package com.miratia.drawingboard.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.menu.main.widget.EraserPreView;
import com.miratia.drawingboard.menu.main.widget.ToggleEraserIcon;

public class ViewToolMenuBindingLandImpl extends ViewToolMenuBinding  {

    /**
     * null because nothing is included from another layout; views are found by id alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Resource id to array index table used by mapBindings; index 0 is not listed because the root
     * always takes it.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indices 1 through 41 are each used once, so together with the root they fill exactly the
        // 42 entries requested below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_tool_menu_btn_help_cursor, 1);
        sViewsWithIds.put(R.id.view_tool_menu_btn_cursor, 2);
        sViewsWithIds.put(R.id.view_tool_menu_tv_cursor, 3);
        sViewsWithIds.put(R.id.view_tool_menu_btn_help_pen_toggle, 4);
        sViewsWithIds.put(R.id.view_tool_menu_btn_pen_toggle, 5);
        sViewsWithIds.put(R.id.view_tool_menu_ic_pen_toggle, 6);
        sViewsWithIds.put(R.id.view_tool_menu_tv_pen_toggle, 7);
        sViewsWithIds.put(R.id.view_tool_menu_btn_help_pen_tool, 8);
        sViewsWithIds.put(R.id.view_tool_menu_switch_pentool, 9);
        sViewsWithIds.put(R.id.view_tool_menu_switch_rotate_canvas, 10);
        sViewsWithIds.put(R.id.view_tool_menu_divider_pen_only, 11);
        sViewsWithIds.put(R.id.view_tool_menu_ll_pen_only, 12);
        sViewsWithIds.put(R.id.view_tool_menu_btn_help_pen_only, 13);
        sViewsWithIds.put(R.id.view_tool_menu_switch_pen_only, 14);
        sViewsWithIds.put(R.id.view_tool_menu_btn_help_save_brush, 15);
        sViewsWithIds.put(R.id.view_tool_menu_switch_save_palette, 16);
        sViewsWithIds.put(R.id.view_tool_menu_rg_eraser, 17);
        sViewsWithIds.put(R.id.view_tool_menu_rb_eraser_normal, 18);
        sViewsWithIds.put(R.id.view_tool_menu_rb_eraser_blur, 19);
        sViewsWithIds.put(R.id.view_tool_menu_btn_minus_thickness, 20);
        sViewsWithIds.put(R.id.view_tool_menu_seekbar_thickness, 21);
        sViewsWithIds.put(R.id.view_tool_menu_btn_plus_thickness, 22);
        sViewsWithIds.put(R.id.view_tool_menu_tv_eraser_size, 23);
        sViewsWithIds.put(R.id.view_tool_menu_tv_shake_level, 24);
        sViewsWithIds.put(R.id.view_tool_menu_btn_minus_shake, 25);
        sViewsWithIds.put(R.id.view_tool_menu_seekbar_shake, 26);
        sViewsWithIds.put(R.id.view_tool_menu_btn_plus_shake, 27);
        sViewsWithIds.put(R.id.view_tool_menu_btn_help_ruler, 28);
        sViewsWithIds.put(R.id.view_tool_menu_cb_line_ruler, 29);
        sViewsWithIds.put(R.id.view_tool_menu_cb_oval_ruler, 30);
        sViewsWithIds.put(R.id.view_tool_menu_btn_color_plette, 31);
        sViewsWithIds.put(R.id.view_tool_menu_btn_cut, 32);
        sViewsWithIds.put(R.id.view_tool_menu_btn_help_cut, 33);
        sViewsWithIds.put(R.id.view_tool_menu_btn_copy, 34);
        sViewsWithIds.put(R.id.view_tool_menu_btn_help_copy, 35);
        sViewsWithIds.put(R.id.view_tool_menu_tv_symmetry, 36);
        sViewsWithIds.put(R.id.view_tool_menu_cb_symmetry_mirror, 37);
        sViewsWithIds.put(R.id.view_tool_menu_cb_symmetry_rotate, 38);
        sViewsWithIds.put(R.id.view_tool_menu_btn_minus_symmetry, 39);
        sViewsWithIds.put(R.id.view_tool_menu_seekbar_symmetry, 40);
        sViewsWithIds.put(R.id.view_tool_menu_btn_plus_symmetry, 41);
    }
    /**
     * The CardView at index 0, kept so its tag can be reset; it carries no bound values.
     */
    @NonNull
    private final CardView boundView0;

    public ViewToolMenuBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 42 must equal the highest slot plus one, or mapBindings cannot store the views with
        // the largest ids, such as slot 41 for view_tool_menu_btn_plus_symmetry.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    private ViewToolMenuBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields are registered. Each argument is cast to the type the superclass
        // expects at that position, for instance slot 17 to RadioGroup and slot 6 to
        // ToggleEraserIcon, so a layout view of another type fails at construction rather than
        // later.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[31]
            , (LinearLayout) bindings[34]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[32]
            , (ImageButton) bindings[35]
            , (ImageButton) bindings[1]
            , (ImageButton) bindings[33]
            , (ImageButton) bindings[13]
            , (ImageButton) bindings[4]
            , (ImageButton) bindings[8]
            , (ImageButton) bindings[28]
            , (ImageButton) bindings[15]
            , (ImageButton) bindings[25]
            , (ImageButton) bindings[39]
            , (ImageButton) bindings[20]
            , (LinearLayout) bindings[5]
            , (ImageButton) bindings[27]
            , (ImageButton) bindings[41]
            , (ImageButton) bindings[22]
            , (CheckBox) bindings[29]
            , (CheckBox) bindings[30]
            , (CheckBox) bindings[37]
            , (CheckBox) bindings[38]
            , (View) bindings[11]
            , (ToggleEraserIcon) bindings[6]
            , (LinearLayout) bindings[12]
            , (EraserPreView) bindings[19]
            , (EraserPreView) bindings[18]
            , (RadioGroup) bindings[17]
            , (AppCompatSeekBar) bindings[26]
            , (AppCompatSeekBar) bindings[40]
            , (AppCompatSeekBar) bindings[21]
            , (SwitchCompat) bindings[14]
            , (SwitchCompat) bindings[9]
            , (SwitchCompat) bindings[10]
            , (SwitchCompat) bindings[16]
            , (TextView) bindings[3]
            , (TextView) bindings[23]
            , (TextView) bindings[7]
            , (TextView) bindings[24]
            , (TextView) bindings[36]
            );
        this.boundView0 = (CardView) bindings[0];
        // Removes the tag the root view carried, now that the views have been collected.
        this.boundView0.setTag(null);
        // Attaches this binding to root so code holding only the view can retrieve it.
        setRootTag(root);
        // Starts in the dirty state and requests a rebind, as every binding must complete one
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Writes 1 under the lock used by the other two flag methods, so a concurrent
        // executeBindings cannot lose the write.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero flag, including the all-ones starting value, counts as pending until the
        // next pass zeroes it.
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
}
