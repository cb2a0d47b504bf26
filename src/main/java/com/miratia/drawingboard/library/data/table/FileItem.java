package com.miratia.drawingboard.library.data.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.data.command.request.CmdDrawingRedo;
import com.miratia.drawingboard.library.data.command.request.CmdDrawingUndo;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A work: its size, background and layers. Index 0 of the layer list is the top layer. The
 * layers are stored serialized; their history images live in files written by saveState.
 */
@DatabaseTable(tableName = "fileitem")
public class FileItem implements Cloneable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private long time;

    @DatabaseField
    private String thumbnailPath;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Layer> mLayerList;

    @DatabaseField
    private int mSelectedLayerPosition;

    @DatabaseField
    private boolean isTemporaryData = false;

    /**
     * For a temporary item, the id of the saved work it stands for; -1 or 0 when there is none.
     */
    @DatabaseField
    private int realDataId = -1;

    @DatabaseField
    private int width = -1;

    @DatabaseField
    private int height = -1;

    @DatabaseField
    private int bgColor = 0xFFFFFFFF;

    @DatabaseField
    private boolean isLocked = false;

    private transient Context mContext;
    private transient volatile boolean mIsEditing;
    /**
     * Area of the composite, in canvas coordinates, that draw has still to rebuild.
     */
    private transient Rect mInvalidateRect = new Rect();
    private transient Paint mTempPaint;

    /**
     * Needed by ORMLite.
     */
    public FileItem() {
    }

    /**
     * A new work of the given canvas size with one empty layer, selected.
     */
    public FileItem(Context context, String name, int width, int height) {
        mContext = context;
        this.name = name;
        this.width = width;
        this.height = height;
        this.time = System.currentTimeMillis();

        String[] layerNames = context.getResources().getStringArray(R.array.layer_name_list);
        mLayerList = new ArrayList<>();
        mLayerList.add(new Layer(layerNames.length > 0 ? layerNames[0] : ""));
        mSelectedLayerPosition = 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isTemporaryData() {
        return isTemporaryData;
    }

    public void setTemporaryData(boolean temporaryData) {
        isTemporaryData = temporaryData;
    }

    public int getRealDataId() {
        return realDataId;
    }

    public void setRealDataId(int realDataId) {
        this.realDataId = realDataId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setContext(Context context) {
        mContext = context;
        if (mLayerList != null) {
            for (Layer layer : mLayerList) {
                layer.setContext(context);
            }
        }
    }

    /**
     * Marks whether the work has changes that are not saved yet.
     */
    public void setIsEditing(boolean isEditing, Context context) {
        mIsEditing = isEditing;
        if (context != null) {
            mContext = context;
        }
    }

    public boolean isEditing() {
        return mIsEditing;
    }

    /**
     * The live list: changes made through this item show in it, and changes to it show here.
     */
    public ArrayList<Layer> getLayerList() {
        return mLayerList;
    }

    public void setLayerList(ArrayList<Layer> layerList) {
        mLayerList = layerList;
    }

    public int getSelectedLayerPosition() {
        return mSelectedLayerPosition;
    }

    public void selectLayer(int position) {
        mSelectedLayerPosition = position;
    }

    /**
     * Null when there is no layer. A stored position past the end selects the last layer.
     */
    public Layer getSelectedLayer() {
        if (mLayerList == null || mLayerList.isEmpty()) {
            return null;
        }
        int position = Math.max(0, Math.min(mSelectedLayerPosition, mLayerList.size() - 1));
        return mLayerList.get(position);
    }

    /**
     * Inserts the layer at index (0 is the top) and selects it.
     */
    public void addLayer(Layer layer, int index) {
        if (mLayerList == null) {
            mLayerList = new ArrayList<>();
        }
        index = Math.max(0, Math.min(index, mLayerList.size()));
        mLayerList.add(index, layer);
        mSelectedLayerPosition = index;
    }

    /**
     * Removes the layer and returns the layers that remain. The selected position stays where it
     * was, moved onto the last layer when it is now past the end.
     */
    public ArrayList<Layer> removeLayer(Layer layer) {
        if (mLayerList == null) {
            return null;
        }
        mLayerList.remove(layer);
        if (mSelectedLayerPosition >= mLayerList.size()) {
            mSelectedLayerPosition = Math.max(0, mLayerList.size() - 1);
        }
        return mLayerList;
    }

    /**
     * Moves one layer to another position; the moved layer becomes the selected one, as in the
     * layer list.
     */
    public void move(int from, int to) {
        if (mLayerList == null || from < 0 || from >= mLayerList.size() || to < 0 || to >= mLayerList.size()) {
            return;
        }
        Layer layer = mLayerList.remove(from);
        mLayerList.add(to, layer);
        mSelectedLayerPosition = to;
    }

    /**
     * Flips the selected layer's history and redraws its pixels from it.
     */
    public void flipCurrentLayer(Boolean isHorizontal) {
        Layer layer = getSelectedLayer();
        if (layer == null) {
            return;
        }
        layer.flip(isHorizontal);
        BitmapCanvas canvas = layer.getLayerCanvas();
        if (canvas != null) {
            layer.updateLayerCanvas(canvas.getWidth(), canvas.getHeight());
        } else {
            layer.updateLayerCanvas(width, height);
        }
    }

    /**
     * Adds an area that the next draw must rebuild. The rect is copied, so the caller may reuse
     * it.
     */
    public void setInvalidateRect(Rect rect) {
        if (rect == null) {
            return;
        }
        synchronized (mInvalidateRect) {
            mInvalidateRect.union(rect);
        }
    }

    /**
     * Rebuilds the pending area of the composite in real: the background colour, then the visible
     * layers from the bottom up, with the temp canvas of the running stroke right above the
     * selected layer while it is enabled.
     */
    public void draw(BitmapCanvas real, BitmapCanvas temp, AbstractBrush brush) {
        if (real == null || mLayerList == null) {
            return;
        }
        Bitmap realBitmap = real.getBitmap();
        if (realBitmap == null || realBitmap.isRecycled()) {
            return;
        }

        Rect rect;
        synchronized (mInvalidateRect) {
            rect = new Rect(mInvalidateRect);
            mInvalidateRect.setEmpty();
        }
        if (!rect.intersect(0, 0, real.getWidth(), real.getHeight())) {
            return;
        }

        real.save();
        real.clipRect(rect);
        real.drawColor(bgColor, PorterDuff.Mode.SRC);

        Layer selectedLayer = getSelectedLayer();
        for (int i = mLayerList.size() - 1; i >= 0; i--) {
            Layer layer = mLayerList.get(i);
            if (!layer.isVisible()) {
                continue;
            }
            layer.draw(real, rect);

            if (layer == selectedLayer && temp != null && temp.isEnable()) {
                Bitmap tempBitmap = temp.getBitmap();
                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    if (mTempPaint == null) {
                        mTempPaint = new Paint();
                    }
                    int alpha = (brush != null && brush.isDrawTempCanvasWithAlpha()) ? brush.getAlpha() : 0xFF;
                    mTempPaint.setAlpha(alpha * layer.getAlpha() / 0xFF);
                    real.drawBitmap(tempBitmap, rect, rect, mTempPaint);
                }
            }
        }
        real.restore();
    }

    /**
     * Sets the canvas size of works stored before the size was kept: they take the size of the
     * view they are shown in.
     */
    public void checkCanvasSize(int viewWidth, int viewHeight) {
        if (width <= 0 || height <= 0) {
            width = viewWidth;
            height = viewHeight;
        }
    }

    /**
     * Redraws every layer's pixels from its history at the canvas size.
     */
    public void updateLayerCanvas() {
        if (mLayerList == null) {
            return;
        }
        for (Layer layer : mLayerList) {
            layer.updateLayerCanvas(width, height);
        }
    }

    /**
     * Drops what only the view needs. History and layer canvases stay, so the same item can be
     * shown again.
     */
    public void release() {
        synchronized (mInvalidateRect) {
            mInvalidateRect.setEmpty();
        }
        mTempPaint = null;
    }

    /**
     * Starts undoing the last step of the selected layer. Returns false, starting nothing, when
     * that layer has nothing to undo.
     */
    public boolean undo(Context context, IRequestListener listener) {
        Layer layer = getSelectedLayer();
        if (layer == null || !layer.isUndoable()) {
            return false;
        }
        CmdDrawingUndo cmd = new CmdDrawingUndo(context);
        cmd.setLayer(layer);
        cmd.execute(listener);
        return true;
    }

    /**
     * Starts redoing the last undone step of the selected layer. Returns false, starting nothing,
     * when that layer has nothing to redo.
     */
    public boolean redo(Context context, IRequestListener listener) {
        Layer layer = getSelectedLayer();
        if (layer == null || !layer.isRedoable()) {
            return false;
        }
        CmdDrawingRedo cmd = new CmdDrawingRedo(context);
        cmd.setLayer(layer);
        cmd.execute(listener);
        return true;
    }

    /**
     * Writes the history images of a manual save.
     */
    public void saveState(Context context) {
        saveState(context, false);
    }

    /**
     * Writes the history images, as autosave ("temp") files when isAutoSave is set.
     */
    public void saveState(Context context, boolean isAutoSave) {
        mContext = context;
        if (mLayerList == null) {
            return;
        }
        for (Layer layer : mLayerList) {
            layer.saveState(context, isAutoSave);
        }
    }

    /**
     * Loads the history images back, from the autosave files when fromTempFiles is set. The
     * listener, which may be null, hears of each history item.
     */
    public void restoreState(boolean fromTempFiles, Context context, OnFileItemProcessListener listener) {
        mContext = context;
        if (mLayerList == null) {
            return;
        }
        for (Layer layer : mLayerList) {
            layer.restoreState(fromTempFiles, context, listener);
        }
    }

    /**
     * The number of history items over all layers, undo and redo.
     */
    public int getProcessCount() {
        int count = 0;
        if (mLayerList != null) {
            for (Layer layer : mLayerList) {
                Stack<?> undoStack = layer.getUndoStack();
                Stack<?> redoStack = layer.getRedoStack();
                count += (undoStack == null ? 0 : undoStack.size()) + (redoStack == null ? 0 : redoStack.size());
            }
        }
        return count;
    }

    /**
     * A copy with cloned layers. It keeps this item's id, so it is stored only with create.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FileItem item = (FileItem) super.clone();
        if (mLayerList != null) {
            item.mLayerList = new ArrayList<>();
            for (Layer layer : mLayerList) {
                item.mLayerList.add((Layer) layer.clone());
            }
        }
        item.mInvalidateRect = new Rect();
        item.mTempPaint = null;
        return item;
    }

    public interface OnFileItemProcessListener {
        void onFileItemProcessed();
    }
}
