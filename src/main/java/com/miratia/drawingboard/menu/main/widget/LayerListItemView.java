/*
 * Represents one row in the layer list. It shows a layer's thumbnail, name, visibility checkbox
 * and alpha-lock marker, and turns taps into listener callbacks that carry the row position.
 * setData must run before any interaction, because clicks, visibility changes and long presses all
 * use the stored layer and position. The row's checked state is the background view's selected
 * flag. Tapping an unchecked row asks the listener to select it, while tapping an already checked
 * row opens the edit popup for its layer. A long press starts a move drag with the layer as its
 * drag info.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.drag.DragController;
import com.miratia.drawingboard.library.common.drag.DragSource;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.menu.main.popup.EditLayerPopup;

public class LayerListItemView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Checkable, DragSource, View.OnLongClickListener {

    public interface OnActionLayerItemListener {
        void onSelectedItem(int pos);
        void onChangedVisibility (boolean isChecked);
        void onClickMergeButton (int pos);
        void onClickCopyButton (int pos);
        void onChangedLayerInformation (Layer layer, String layerName, int layerAlpha, boolean isAlphaLock);
    }

    private Layer mLayer;
    private Button mBtnMerge;
    private CheckBox mCheckBoxVisibility;
    private View mViewBg;
    private final View mIcAlphaLock;
    private TextView mTvName;
    private ImageView mImageView;
    private int mPosition;

    private DragController mDragController;

    private OnActionLayerItemListener mOnActionLayerItemListener;

    public LayerListItemView(Context context, OnActionLayerItemListener l) {
        super(context);

        mOnActionLayerItemListener = l;

        setFocusable(false);

        LayoutInflater.from(context).inflate(R.layout.item_layer_list, this);

        mViewBg = findViewById(R.id.item_layer_list_view_bg);

        View selectAreaView = findViewById(R.id.item_layer_list_view_select_area);
        selectAreaView.setOnClickListener(this);
        selectAreaView.setOnLongClickListener(this);

        mCheckBoxVisibility = (CheckBox) findViewById(R.id.item_layer_list_checkbox_visibility);
        mCheckBoxVisibility.setOnCheckedChangeListener(this);

        mBtnMerge = (Button) findViewById(R.id.item_layer_list_btn_merge);
        mBtnMerge.setOnClickListener(this);

        findViewById(R.id.item_layer_list_btn_copy).setOnClickListener(this);

        mImageView = (ImageView) findViewById(R.id.item_layer_list_image_view);
        mTvName = (TextView) findViewById(R.id.item_layer_list_tv_layer_name);
        mIcAlphaLock = findViewById(R.id.item_layer_list_ic_alphalock);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_layer_list_view_select_area) {
            // A tap on an already checked row edits the layer through the popup instead of
            // selecting it again.
            if (isChecked()) {
                EditLayerPopup popup = new EditLayerPopup(getContext(), mLayer, mOnActionLayerItemListener);
                popup.show();
            } else {
                if (mOnActionLayerItemListener != null) mOnActionLayerItemListener.onSelectedItem(mPosition);
            }
        } else if (id == R.id.item_layer_list_btn_merge) {
            if (mOnActionLayerItemListener != null) mOnActionLayerItemListener.onClickMergeButton(mPosition);
        } else if (id == R.id.item_layer_list_btn_copy) {
            if (mOnActionLayerItemListener != null) mOnActionLayerItemListener.onClickCopyButton(mPosition);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also fires when setData changes the checkbox state, so rebinding a row writes the
        // layer's own visibility back to it and notifies the listener.
        mLayer.setVisible(isChecked);

        if (mOnActionLayerItemListener != null) mOnActionLayerItemListener.onChangedVisibility(isChecked);
    }

    public void setData (Layer layer, int pos, boolean disableMerge) {
        // The layer is assigned before the checkbox is updated because that update can fire
        // onCheckedChanged, which dereferences mLayer.
        mPosition = pos;
        mLayer = layer;
        mCheckBoxVisibility.setChecked(layer.isVisible());
        mTvName.setText(layer.getLayerName());

        mBtnMerge.setEnabled(!disableMerge);

        mImageView.setImageBitmap(layer.getDrawingBitmap());

        // Unlocked layers clear the background and hide the icon, so a row rebound from an
        // alpha-locked layer does not keep the tile or the lock marker.
        if (mLayer.isAlphaLock()) {
            mImageView.setBackgroundResource(R.drawable.transparent_tile);
            mIcAlphaLock.setVisibility(VISIBLE);
        } else {
            mImageView.setBackground(null);
            mIcAlphaLock.setVisibility(GONE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked state has no field of its own. It is the background view's selected flag, which
        // isChecked and toggle read back.
        mViewBg.setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return mViewBg.isSelected();
    }

    @Override
    public void toggle() {
        mViewBg.setSelected(!mViewBg.isSelected());
    }

    @Override
    public boolean onLongClick(View v) {
        // setDragController must have been called before a long press. The layer is passed as the
        // drag info that drop targets receive.
        mDragController.startDrag(this, this, mLayer, DragController.DRAG_ACTION_MOVE);
        return true;
    }

    @Override
    public void setDragController(DragController dragger) {
        mDragController = dragger;
    }

    @Override
    public void onDropCompleted(View target, boolean success) {

    }

    /**
     * Returns the position given to the last setData call.
     */
    public int getPosition() {
        return mPosition;
    }
}
