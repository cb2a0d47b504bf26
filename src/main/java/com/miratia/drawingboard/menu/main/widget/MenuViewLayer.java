/*
 * Builds the layer-editing menu for a drawing canvas: a checkable list of the work's layers plus
 * buttons for flipping, adding, deleting, merging and copying layers and for changing the canvas
 * background. Each edit goes to the shared PaintCanvasView and its FileItem, and the list adapter
 * is then refreshed to match. A DragController ties the list and the delete view together so
 * layers can be reordered or dropped onto the delete view. A name map shared by the add, copy and
 * delete paths tracks which preset layer names are free. Most edits stop with a toast when the
 * work item is locked.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.drag.DragController;
import com.miratia.drawingboard.library.common.drag.DragLayer;
import com.miratia.drawingboard.library.common.drag.DragScroller;
import com.miratia.drawingboard.library.common.drag.DragSource;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.popup.LoadingDialog;
import com.miratia.drawingboard.library.common.tooltip.Overlay;
import com.miratia.drawingboard.library.common.tooltip.ToolTip;
import com.miratia.drawingboard.library.common.tooltip.ToolTipManager;
import com.miratia.drawingboard.library.common.util.StringUtil;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.command.request.CmdAsyncRunnable;
import com.miratia.drawingboard.library.data.command.request.CmdDrawingCopy;
import com.miratia.drawingboard.library.data.command.response.ResDrawingCopy;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.activity.MainActivity;
import com.miratia.drawingboard.menu.main.adapter.LayerListAdapter;
import com.miratia.drawingboard.menu.main.listener.OnBackKeyHandleListener;
import com.miratia.drawingboard.menu.main.popup.ChoiceTextColorPopup;
import com.miratia.drawingboard.menu.main.popup.ColorPickerPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MenuViewLayer extends LinearLayout implements
        View.OnClickListener, LayerListItemView.OnActionLayerItemListener,
        DeleteLayerView.OnDeleteLayerListener, DragController.DragListener, DragScroller, OnBackKeyHandleListener {
    /**
     * Sentinel that tells addLayer to insert at the currently checked list row instead of at a
     * given index.
     */
    private static final int INVALID_POSITION = -1;
    /** 最大图层数 */
    private static final int MAX_LAYER_COUNT = 10;

    /** 画布背景色设置相关 */
    private final View mIvBgColor;
    private ChoiceTextColorPopup mChoiceColorPopup;
    private AbstractPopup mColorPickerPopup;

    /** 图层列表 */
    private LayerListView mListView;
    private LayerListAdapter mListAdapter;

    /** 图层名称 */
    private HashMap<String, Boolean> mLayerNameMap;

    private PaintCanvasView mPaintCanvasView;
    private LoadingDialog mLoadingDialog;
    private AlertPopup mMaxCountPopup;

    private ToolTipManager mToolTipManager;

    /**
     * The canvas view must already hold its work item for the list, selection, name map and
     * background swatch to be filled; with no work item only the preset names enter the name map.
     */
    public MenuViewLayer(Context context, PaintCanvasView canvasView) {
        super(context);
        mPaintCanvasView = canvasView;

        LayoutInflater.from(context).inflate(R.layout.view_edit_layer_menu, this);

        /** 좌우, 상하 반전 */
        findViewById(R.id.view_edit_layer_page_btn_flip_horizontal).setOnClickListener(this);
        findViewById(R.id.view_edit_layer_page_btn_flip_vertical).setOnClickListener(this);

        /** 레이어 삭제 */
        DeleteLayerView deleteLayerView = (DeleteLayerView)findViewById(R.id.view_edit_layer_page_view_delete_layer);
        deleteLayerView.setOnDeleteLayerListener(this);
        deleteLayerView.setOnClickListener(this);

        /** 레이어 목록 */
        mListView = (LayerListView)findViewById(R.id.view_edit_layer_page_list_view);
        // Single choice mode lets getCheckedItemPosition serve as the current layer index for
        // delete, add and selection fixes.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setCanvasView(mPaintCanvasView);

        /** 캔버스 배경 변경 */
        final View viewBgColor = findViewById(R.id.view_edit_layer_page_btn_bg_color);
        viewBgColor.setOnClickListener(this);
        mIvBgColor = findViewById(R.id.view_edit_layer_page_view_bg_color);

        /** 레이어 추가 */
        findViewById(R.id.view_edit_layer_page_btn_add_layer).setOnClickListener(this);

        // Both the delete view and the list are drop targets, so a dragged row can be dropped back
        // into the list or onto the delete view, which reaches onDeleteLayer.
        final DragController dragController = new DragController(getContext());
        dragController.setDragListener(this);
        dragController.addDropTarget(deleteLayerView);
        dragController.addDropTarget(mListView);

        DragLayer dragLayer = (DragLayer)this.findViewById(R.id.view_edit_layer_page_drag_layer);
        dragLayer.setDragController(dragController);

        // The list scrolls while dragging, and this view supplies scrollTop and scrollBottom for
        // that.
        dragController.setScrollView(mListView);
        dragController.setDragScoller(this);

        // Maps a layer name to whether it is in use; only entries with false are offered by
        // getLayerName.
        mLayerNameMap = new HashMap<>();
        mListAdapter = new LayerListAdapter(this, dragController);
        mListView.setAdapter(mListAdapter);

        final FileItem work = mPaintCanvasView.getWorkItemData();
        if (work != null) {
            final ArrayList<Layer> layerList = work.getLayerList();
            mListAdapter.setData(layerList);

            final int selectedPosition = work.getSelectedLayerPosition();
            // Checking and scrolling to the stored selection keeps the menu aligned with the layer
            // the canvas is editing.
            mListView.setItemChecked(selectedPosition, true);
            mListView.setSelection(selectedPosition);

            for (Layer layer : layerList) {
                mLayerNameMap.put(layer.getLayerName(), true);
            }

            int bgColor = work.getBgColor();
            // A transparent background shows a checkerboard drawable in the swatch, because a
            // transparent ColorDrawable would show nothing.
            if (bgColor == Color.TRANSPARENT) {
                mIvBgColor.setBackgroundResource(R.drawable.bg_transparent_rect);
            } else {
                mIvBgColor.setBackground(new ColorDrawable(bgColor));
            }
        }

        // Preset names already used by an existing layer stay true and the others become false;
        // for example, if a layer already uses the first preset, that entry stays true and every
        // other preset is free.
        for (String name : getResources().getStringArray(R.array.layer_name_list)) {
            mLayerNameMap.put(name, mLayerNameMap.containsKey(name));
        }

        // On first showing, both guide flags are set and one tour shows both tooltips, so the
        // flip-only check below then finds its flag already true and is skipped.
        if (!SharedPreferencesManager.getsInstance(getContext()).getBooleanValue(
                "PREF_KEY_IS_SHOWN_CHANGE_BG_GUIDE", false)) {
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue(
                    "PREF_KEY_IS_SHOWN_CHANGE_BG_GUIDE", true);
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue(
                    "PREF_KEY_IS_SHOWN_FLIP_LAYER_GUIDE", true);

            mToolTipManager = new ToolTipManager.Builder((MainActivity)context)
                    .setOverlay(new Overlay(false, 0xCC000000))
                    .addToolTip(new ToolTip(viewBgColor,
                            context.getString(R.string.change_background),
                            context.getString(R.string.change_background_guide)))
                    .addToolTip(new ToolTip(findViewById(R.id.view_edit_layer_page_btn_flip_area),
                            context.getString(R.string.flip),
                            context.getString(R.string.filp_layer)))
                    .build();
            mToolTipManager.startToolTip();
        }

        // This branch runs only when the background guide was already seen but the flip guide was
        // not, and it shows the flip tooltip alone.
        if (!SharedPreferencesManager.getsInstance(getContext()).getBooleanValue(
                "PREF_KEY_IS_SHOWN_FLIP_LAYER_GUIDE", false)) {
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue(
                    "PREF_KEY_IS_SHOWN_FLIP_LAYER_GUIDE", true);

            mToolTipManager = new ToolTipManager.Builder((MainActivity)context)
                    .setOverlay(new Overlay(false, 0xCC000000))
                    .addToolTip(new ToolTip(findViewById(R.id.view_edit_layer_page_btn_flip_area),
                            context.getString(R.string.flip),
                            context.getString(R.string.filp_layer)))
                    .build();
            mToolTipManager.startToolTip();
        }
    }

    /**
     * Stopping the tour when the menu leaves the window keeps the overlay from remaining on
     * screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mToolTipManager != null) {
            mToolTipManager.stopToolTip();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Flips act on the canvas's current layer; true means horizontal and false vertical.
        if (id == R.id.view_edit_layer_page_btn_flip_horizontal) {
            mPaintCanvasView.flipCurrentLayer(true);
        } else if (id == R.id.view_edit_layer_page_btn_flip_vertical) {
            mPaintCanvasView.flipCurrentLayer(false);
        } else if (id == R.id.view_edit_layer_page_view_delete_layer) {
            // The checked row is the layer to delete; deleteLayer then asks for confirmation.
            final int position = mListView.getCheckedItemPosition();
            if (position < mListAdapter.getCount()) {
                deleteLayer((Layer)mListAdapter.getItem(position));
            }
        } else if (id == R.id.view_edit_layer_page_btn_add_layer) {
            // A new layer takes a random free preset name and is inserted at the checked row.
            addLayer(new Layer(getLayerName()), INVALID_POSITION);
        } else if (id == R.id.view_edit_layer_page_btn_bg_color) {
            // The color popup is created once and reused; its choice goes through
            // setCanvasBackgroundColor, which also handles the custom-picker request.
            if (mChoiceColorPopup == null) {
                mChoiceColorPopup = new ChoiceTextColorPopup(getContext(), true, new ChoiceTextColorPopup.OnActionChoiceTextColorListener() {
                    @Override
                    public void onSelectedColor(int color) {
                        setCanvasBackgroundColor(color);
                    }
                });
            }

            if (!mChoiceColorPopup.isShowing()) {
                mChoiceColorPopup.show();
            }
        }
    }

    /**
     * Keeps the list's checked row and the FileItem's selected layer equal, since later edits read
     * either one.
     */
    @Override
    public void onSelectedItem(int position) {
        mListView.setItemChecked(position, true);

        final FileItem item = mPaintCanvasView.getWorkItemData();
        item.selectLayer(position);
    }

    @Override
    public void onChangedVisibility(boolean isVisible) {
        if (mPaintCanvasView != null) {
            mPaintCanvasView.invalidatePaintCanvas();
        }
    }

    /**
     * When the work is locked nothing changes and only the lock toast is shown; otherwise the
     * layer is updated, then the canvas and the list are redrawn.
     */
    @Override
    public void onChangedLayerInformation(Layer layer, String name, int alpha, boolean isAlphaLock) {
        if (!checkIsLocked()) {
            layer.setLayerName(name);
            layer.setAlpha(alpha);
            layer.setAlphaLock(isAlphaLock);

            if (mPaintCanvasView != null) {
                mPaintCanvasView.changedLayerInformation();
            }

            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges the layer at position into the one below it at position + 1, asking for confirmation
     * first; nothing happens for the last row, where there is no layer below.
     */
    @Override
    public void onClickMergeButton(final int position) {
        if (!checkIsLocked()) {
            final Layer dstLayer = (Layer)mListAdapter.getItem(position + 1);
            if (dstLayer != null) {
                final String name = dstLayer.getLayerName();
                // The second name in the message is the lower layer's name passed through
                // StringUtil.getAppendSuffix.
                final String srcName = StringUtil.getAppendSuffix(getContext(), dstLayer.getLayerName());

                AlertPopup popup = new AlertPopup(getContext());
                popup.setMessage(String.format(getResources().getString(R.string.do_you_merge_under_layer), name, srcName));
                popup.setNegativeButton(R.string.cancel, null);
                popup.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both layers are read again when confirmed, because the list may have
                        // changed while the dialog was open.
                        try {
                            final Layer srcLayer = (Layer)mListAdapter.getItem(position);
                            final Layer dstLayer = (Layer)mListAdapter.getItem(position + 1);

                            CmdAsyncRunnable cmd = new CmdAsyncRunnable(mPaintCanvasView.getContext());
                            cmd.setRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // Canvas updates are paused while the merge runs off the UI
                                    // thread and are resumed on both outcomes.
                                    mPaintCanvasView.availableUpdateCanvas(false);

                                    // On success the lower layer keeps the merged content and the
                                    // upper layer is removed afterwards.
                                    boolean result = dstLayer.merge(getContext(), srcLayer);
                                    if (result) {
                                        mPaintCanvasView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // UI changes run through post so that they happen on
                                                // the view's thread after the background merge.
                                                mPaintCanvasView.hideLoadingDialog();

                                                mPaintCanvasView.availableUpdateCanvas(true);

                                                // Removing the source shifts the merged layer up
                                                // into position, so checking that same position
                                                // selects the result.
                                                mPaintCanvasView.removeLayer(srcLayer);

                                                mListView.setItemChecked(position, true);
                                                mListAdapter.notifyDataSetChanged();

                                                mPaintCanvasView.invalidatePaintCanvas();
                                            }
                                        });
                                    } else {
                                        mPaintCanvasView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPaintCanvasView.hideLoadingDialog();
                                            }
                                        });

                                        mPaintCanvasView.availableUpdateCanvas(true);
                                    }
                                }
                            });
                            // The command runs the merge asynchronously, and the loading dialog is
                            // shown right after it starts; both result branches hide it.
                            cmd.execute(null);
                            mPaintCanvasView.showLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                popup.show();
            }
        }
    }

    /**
     * Copies the layer at position through CmdDrawingCopy and inserts the copy at that position
     * under a new free name.
     */
    @Override
    public void onClickCopyButton(final int position) {
        if (checkIsLocked()) return;

        if (mListAdapter != null) {
            // The count is checked here before the asynchronous copy starts; addLayer checks it
            // again when the copy arrives.
            if (mListAdapter.getCount() < MAX_LAYER_COUNT) {
                final Layer layer = (Layer)mListAdapter.getItem(position);

                CmdDrawingCopy command = new CmdDrawingCopy(getContext());
                command.setLayer(layer);
                command.execute(new IRequestListener() {
                    @Override
                    public boolean onResponse(AbstractCommand command) {
                        hideLoadingDialog();

                        // A result code of 0 is success; any other code returns false from
                        // onResponse and adds nothing.
                        if (command.getResultCode() == 0) {
                            ResDrawingCopy response = (ResDrawingCopy)command.getResponseData();
                            if (response != null) {
                                Layer copyLayer = response.getLayer();
                                // The copy gets a fresh preset name rather than the source's name,
                                // so the name map stays consistent.
                                copyLayer.setLayerName(getLayerName());

                                addLayer(copyLayer, position);
                            }

                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                showLoadingDialog();
            } else {
                // The limit popup is built once and reused; it is shown again only if it is not
                // already on screen.
                if (mMaxCountPopup == null) {
                    mMaxCountPopup = new AlertPopup(getContext());
                    mMaxCountPopup.setMessage(getContext().getString(R.string.cant_add_layer, MAX_LAYER_COUNT));
                    mMaxCountPopup.setPositiveButton(R.string.confirm, null);
                    mMaxCountPopup.show();
                } else {
                    if (!mMaxCountPopup.isShowing()) {
                        mMaxCountPopup.show();
                    }
                }
            }
        }
    }

    @Override
    public void onDeleteLayer(final Layer layer) {
        deleteLayer(layer);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {

    }

    /**
     * Any drag, whether it ends in the list or on the delete view, lets the adapter apply the
     * rearranged order.
     */
    @Override
    public void onDragEnd() {
        mListAdapter.doneReArrangeData();
    }

    @Override
    public void scrollTop() {
        // Scrolling to one row past the visible range moves the list by a row at a time while a
        // drag is held near an edge.
        mListView.smoothScrollToPosition(mListView.getFirstVisiblePosition() - 1);
    }

    @Override
    public void scrollBottom() {
        mListView.smoothScrollToPosition(mListView.getLastVisiblePosition() + 1);
    }

    /**
     * The back key is consumed only when a running tooltip tour was stopped; otherwise it passes
     * on.
     */
    @Override
    public boolean onHandleBackKey() {
        return mToolTipManager != null && mToolTipManager.stopToolTip();
    }

    /**
     * Inserts a layer at a clamped index and checks that row, or shows the layer-limit popup when
     * MAX_LAYER_COUNT is reached; nothing happens when there is no work item or it is locked.
     */
    private void addLayer(Layer layer, int index) {
        if (mPaintCanvasView.getWorkItemData() == null || checkIsLocked()) return;

        final int nCount = mListAdapter.getCount();

        if (nCount < MAX_LAYER_COUNT) {
            // INVALID_POSITION uses the checked row, which is itself -1 when nothing is checked.
            if (index == INVALID_POSITION) {
                index = mListView.getCheckedItemPosition();
            }

            // The index is clamped to 0..count-1; for example, with 3 layers an index of -1
            // becomes 0 and an index of 5 becomes 2.
            if (index < 0) {
                index = 0;
            } else if (index >= nCount) {
                index = nCount - 1;
            }

            // The canvas owns the layer list, so the adapter is only notified after the canvas
            // inserts the layer.
            mPaintCanvasView.addLayer(layer, index);

            mListView.setItemChecked(index, true);
            mListAdapter.notifyDataSetChanged();
        } else {
            if (mMaxCountPopup == null) {
                mMaxCountPopup = new AlertPopup(getContext());
                mMaxCountPopup.setMessage(getContext().getString(R.string.cant_add_layer, MAX_LAYER_COUNT));
                mMaxCountPopup.setPositiveButton(R.string.confirm, null);
                mMaxCountPopup.show();
            } else {
                if (!mMaxCountPopup.isShowing()) {
                    mMaxCountPopup.show();
                }
            }
        }
    }

    /**
     * Asks before removing a layer and refuses to remove the last remaining one; a null layer or a
     * locked work does nothing.
     */
    private void deleteLayer(final Layer layer) {
        if (layer == null || checkIsLocked()) return;

        if (mListAdapter != null) {
            int nCount = mListAdapter.getCount();
            if (nCount > 1) {
                AlertPopup popup = new AlertPopup(getContext());
                popup.setMessage(String.format(getResources().getString(R.string.do_you_delete_layer), layer.getLayerName()));
                // doneReArrangeData also runs on cancel, so the list is restored after a drop onto
                // the delete view that was not confirmed.
                popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListAdapter.doneReArrangeData();
                    }
                });
                popup.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A preset name is set back to false so getLayerName can offer it again.
                        // Any other name entry is removed.
                        if (Arrays.asList(getResources().getStringArray(R.array.layer_name_list)).contains(layer.getLayerName())) {
                            mLayerNameMap.put(layer.getLayerName(), false);
                        } else {
                            mLayerNameMap.remove(layer.getLayerName());
                        }

                        // If the checked row was the last one, it now points past the end; for
                        // example, with 4 layers and row 3 checked, the list shrinks to 3 and row
                        // 2 is checked.
                        ArrayList<Layer> layerList = mPaintCanvasView.removeLayer(layer);
                        if (layerList.size() == mListView.getCheckedItemPosition()) {
                            mListView.setItemChecked(layerList.size() - 1, true);
                        }

                        mListAdapter.doneReArrangeData();
                    }
                });
                popup.show();
            } else {
                // A single remaining layer cannot be deleted, and this popup says so instead.
                AlertPopup popup = new AlertPopup(getContext());
                popup.setMessage(R.string.you_cant_delete_last_layer);
                popup.setPositiveButton(R.string.confirm, null);
                popup.show();
            }
        }
    }

    /**
     * The loading dialog is created once and reused for each copy request.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
        }
        mLoadingDialog.show();
    }

    /**
     * Dismisses only if a dialog was ever created, so calling this before any show does nothing.
     */
    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Picks a random name whose map entry is false and marks it true so it is not offered again;
     * deleteLayer sets preset names back to false.
     */
    private String getLayerName() {
        ArrayList<Map.Entry<String, Boolean>> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : mLayerNameMap.entrySet()) {
            if (!entry.getValue()) {
                list.add(entry);
            }
        }

        // When no preset name is free, the new layer gets this initial empty name.
        String name = "";
        final int size = list.size();
        if (size > 0) {
            int position = new Random().nextInt(size);
            Map.Entry<String, Boolean> entry = list.get(position);
            // Setting the value through the entry writes directly into mLayerNameMap.
            entry.setValue(true);

            name = entry.getKey();
        }

        return name;
    }

    /**
     * Any open picker is dismissed and a new one is opened, starting from the canvas's current
     * background color.
     */
    private void showColorPickerDialog(int bgColor) {
        if (mColorPickerPopup != null) {
            mColorPickerPopup.dismiss();
        }

        mColorPickerPopup = new ColorPickerPopup(getContext(), bgColor, new ColorPickerPopup.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                setCanvasBackgroundColor(color);
            }
        });
        mColorPickerPopup.show();
    }

    /**
     * Integer.MAX_VALUE opens the custom picker, whose result comes back here; any other color is
     * applied only when the work is unlocked, and the swatch is updated to match.
     */
    private void setCanvasBackgroundColor(int bgColor) {
        final FileItem item = mPaintCanvasView.getWorkItemData();
        if (item != null) {
            // Integer.MAX_VALUE requests the custom color picker
            if (bgColor == Integer.MAX_VALUE) {
                showColorPickerDialog(item.getBgColor());
            } else if (bgColor == Color.TRANSPARENT) {
                // 배경색 변경 하기전에 잠금이면 Toast 표시
                if (checkIsLocked()) return;
                // The canvas stores the color on the work item and the swatch below is updated to
                // show transparency.
                mPaintCanvasView.setWorkItemBackgroundColor(bgColor);

                // 투명 배경임을 알리는 배경 설정
                mIvBgColor.setBackgroundResource(R.drawable.bg_transparent_rect);
            } else {
                if (checkIsLocked()) return;

                mPaintCanvasView.setWorkItemBackgroundColor(bgColor);

                mIvBgColor.setBackground(new ColorDrawable(bgColor));
            }
        }
    }

    /**
     * Reports whether the work item is locked and shows the lock toast as a side effect, so
     * callers only need to return early; with no work item this returns false.
     */
    private boolean checkIsLocked() {
        final FileItem item = mPaintCanvasView.getWorkItemData();

        if (item != null && item.isLocked()) {
            ToastManager.getInstance(getContext()).show(R.string.locking_status);
            return true;
        } else {
            return false;
        }
    }
}
