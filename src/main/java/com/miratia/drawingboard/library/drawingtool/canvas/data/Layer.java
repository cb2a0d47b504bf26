/*
 * Holds one drawing layer as a history of StackItem operations and rebuilds its bitmap by clearing
 * it and replaying the undo stack from bottom to top, while undone items wait on a redo stack. The
 * BitmapCanvas and Paint are transient and created lazily by checkExistLayerCanvas, so after
 * deserialization, copying or cloning the pixels only come back through updateLayerCanvas. Each
 * push clears the redo history and, past the history limit, flattens the two oldest entries into
 * one merged bitmap item that cannot be undone. Released items hand their saved image paths to a
 * pending list, whose files are deleted by saveState(…, false) or deleteSavedImagePathList.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class Layer implements Serializable, Cloneable {

    private static final long serialVersionUID = 8483190822916334868L;

    /**
     * Limit checked by checkStackOverFlow; a merged item at the bottom is not counted, so the
     * stack settles at eleven entries once its base is merged.
     */
    private static final int MAX_HISTORY_COUNT = 10;

    private boolean mIsVisible = true;
    private boolean mIsAlphaLock;
    private int mAlpha;
    private String mLayerName;
    private transient BitmapCanvas mLayerCanvas;
    private transient Paint mPaint;
    /**
     * Saved image files of released items, kept here until deleteSavedImagePathList removes them
     * from disk.
     */
    private transient ArrayList<String> mToDeleteSavedImagePathList;

    /**
     * Index 0 is the oldest entry and may be a flattened merged item; replaying every entry in
     * order reproduces the layer.
     */
    protected Stack<StackItem> mUndoStack;
    private Stack<StackItem> mRedoStack;

    /**
     * Both stacks stay null until the first push, and alpha starts fully opaque.
     */
    public Layer(String name) {
        mLayerName = name;
        mAlpha = 0xFF;
    }

    /**
     * The new stacks hold the same StackItem references as src, and no canvas or paint is made, so
     * the copy shows nothing until updateLayerCanvas replays it.
     */
    public Layer(Layer src) {
        mUndoStack = new Stack<>();
        if (src.mUndoStack != null)
            mUndoStack.addAll(src.mUndoStack);
        mRedoStack = new Stack<>();
        if (src.mRedoStack != null)
            mRedoStack.addAll(src.mRedoStack);

        mLayerName = src.mLayerName;
        mIsVisible = src.mIsVisible;
        mIsAlphaLock = src.mIsAlphaLock;
        mAlpha = src.mAlpha;
    }

    /**
     * A canvas created here at the target size starts blank; content appears only after
     * updateLayerCanvas. The same rect is used as source and destination so layer and target
     * pixels line up, and mPaint applies the layer alpha.
     */
    public void draw(BitmapCanvas canvas, Rect srcRect) {
        checkExistLayerCanvas(canvas.getWidth(), canvas.getHeight(), true);
        if (mLayerCanvas == null)
            return;

        Bitmap src = mLayerCanvas.getBitmap();
        if (src != null && !src.isRecycled())
            canvas.drawBitmap(src, srcRect, srcRect, mPaint);
    }

    /*
     * update layer canvas
     * param  : Width and Height
     * return : if success return true, else return false
     */
    public boolean updateLayerCanvas(int width, int height) {
        return updateLayerCanvas(width, height, true);
    }

    /**
     * Returns false without touching anything while the undo stack is null, and also when no
     * canvas exists and createIfNecessary is false. An existing canvas is reused at its own size,
     * not resized to width and height.
     */
    public synchronized boolean updateLayerCanvas(int width, int height, boolean createIfNecessary) {
        boolean result = false;
        if (mUndoStack != null) {
            result = checkExistLayerCanvas(width, height, createIfNecessary);
            if (mLayerCanvas == null) {
                return false;
            }
            // Items paint over existing pixels, so without this clear a replay would draw every
            // stroke a second time.
            mLayerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            for (StackItem item : mUndoStack) {
                item.draw(mLayerCanvas);
            }
        }
        return result;
    }

    public void setLayerName(String layerName) {
        mLayerName = layerName;
    }

    public String getLayerName() {
        return mLayerName;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * When the paint does not exist yet, checkExistLayerCanvas applies mAlpha as it creates it.
     */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        if (mPaint != null) {
            mPaint.setAlpha(alpha);
        }
    }

    public int getAlpha() {
        return mAlpha;
    }

    public boolean isAlphaLock() {
        return mIsAlphaLock;
    }

    public void setAlphaLock(boolean isLock) {
        mIsAlphaLock = isLock;
    }

    public Bitmap getDrawingBitmap() {
        if (mLayerCanvas == null) {
            return null;
        }
        return mLayerCanvas.getBitmap();
    }

    public BitmapCanvas getLayerCanvas() {
        return mLayerCanvas;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setContext(Context context) {
        if (mUndoStack != null) {
            for (StackItem item : mUndoStack) {
                item.setContext(context);
            }
        }
        if (mRedoStack != null) {
            for (StackItem item : mRedoStack) {
                item.setContext(context);
            }
        }
    }

    /**
     * The item is pushed first so checkStackOverFlow sees the new size; if flattening fails for
     * lack of memory the item is taken back out and the redo stack is left as it was. Only a push
     * that succeeds releases every redo item and queues its image file. A null item is ignored.
     */
    public synchronized void pushItemToStack(StackItem item) {
        if (item == null) {
            return;
        }
        if (mUndoStack == null) {
            mUndoStack = new Stack<StackItem>();
        }
        mUndoStack.push(item);
        if (!checkStackOverFlow(item.getContext())) {
            mUndoStack.remove(item);
            return;
        }
        if (mRedoStack != null && !mRedoStack.isEmpty()) {
            Iterator<StackItem> iterator = mRedoStack.iterator();
            StackItem stackitem;
            while (iterator.hasNext()) {
                stackitem = iterator.next();
                stackitem.release(true);
                addSavedImagePathList(stackitem);
                iterator.remove();
            }
        }
    }

    /**
     * Returns the live stack rather than a copy, so changes by callers alter the history.
     */
    public synchronized Stack<StackItem> getUndoStack() {
        return mUndoStack;
    }

    public synchronized Stack<StackItem> getRedoStack() {
        return mRedoStack;
    }

    public boolean isUndoable() {
        return mUndoStack != null && !mUndoStack.isEmpty();
    }

    public boolean isRedoable() {
        return mRedoStack != null && !mRedoStack.isEmpty();
    }

    /**
     * A merged item on top is final: the method returns true but changes nothing. Otherwise the
     * top item moves to the redo stack and the canvas is cleared and rebuilt from the items that
     * remain, so undo costs a full replay.
     */
    public synchronized boolean undo() {
        if (mUndoStack == null || mUndoStack.isEmpty()) {
            return false;
        }
        if (mUndoStack.peek().mIsMergedItem) {
            return true;
        }

        if (mLayerCanvas != null) {
            mLayerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        StackItem item = mUndoStack.pop();
        if (mRedoStack == null) {
            mRedoStack = new Stack<StackItem>();
        }
        mRedoStack.push(item);
        if (mUndoStack != null) {
            for (StackItem stackitem : mUndoStack) {
                stackitem.draw(mLayerCanvas);
            }
        }
        return true;
    }

    /**
     * The item is drawn over the current pixels without a clear, because it was the layer directly
     * on top of them. The push bypasses checkStackOverFlow, so redo never flattens history.
     */
    public synchronized boolean redo() {
        if (mRedoStack == null || mRedoStack.isEmpty()) {
            return false;
        }
        StackItem item = mRedoStack.pop();
        item.draw(mLayerCanvas);
        mUndoStack.push(item);
        return true;
    }

    /**
     * Draws this layer and then the given one onto a new full-size bitmap, each with its own
     * alpha, and turns the result into the only entry of this undo stack, marked merged so it
     * cannot be undone. Both layers' histories are released and their image files queued. It needs
     * both layers' canvases and this paint to exist. An out-of-memory error before the release
     * step leaves both histories in place and returns false.
     */
    public synchronized boolean merge(Context context, Layer layer) {
        if (layer == null) {
            return false;
        }
        if (mUndoStack == null) {
            mUndoStack = new Stack<StackItem>();
        }
        try {
            int width = mLayerCanvas.getWidth();
            int height = mLayerCanvas.getHeight();
            Rect srcRect = new Rect(0, 0, width, height);
            Bitmap mergedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            BitmapCanvas canvas = new BitmapCanvas(mergedBitmap, null);

            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            mPaint.setAlpha(mAlpha);
            canvas.drawBitmap(mLayerCanvas.getBitmap(), null, srcRect, mPaint);

            mPaint.setAlpha(layer.getAlpha());
            canvas.drawBitmap(layer.getLayerCanvas().getBitmap(), null, srcRect, mPaint);
            mPaint.setAlpha(mAlpha);

            JniBitmapHolder bitmapHolder = new JniBitmapHolder(mergedBitmap);
            // mergedBitmap is not used after the holder is built, so it is recycled at once.
            mergedBitmap.recycle();
            StackItem item = new StackItemBitmapHolder(context, bitmapHolder, srcRect, 0, 0, false, false, Palette.BRUSH_TYPE.TYPE_BITMAP);
            item.mIsMergedItem = true;

            // The alphas are now baked into the merged pixels, so the layer returns to opaque to
            // avoid applying its alpha twice.
            mAlpha = 0xFF;
            mPaint.setAlpha(mAlpha);

            // false keeps both canvas bitmaps alive; this one is cleared and redrawn from the
            // merged item just below.
            release(false);
            layer.release(false);

            mUndoStack.push(item);
            mLayerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            item.draw(mLayerCanvas);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EtcUtils.notifyOutOfMemory(context, R.string.out_of_memory_cant_merge);
            return false;
        }
        return true;
    }

    /**
     * Empties both stacks, releasing each item and queuing its saved image path; files are only
     * deleted later. The stacks themselves stay non-null. With the flag set the canvas bitmap is
     * also recycled while mLayerCanvas still refers to it, and draw then skips it.
     */
    public synchronized void release(boolean isRemoveImageFiles) {
        if (mUndoStack != null) {
            Iterator<StackItem> iterator = mUndoStack.iterator();
            StackItem item;
            while (iterator.hasNext()) {
                item = iterator.next();
                item.release(true);
                addSavedImagePathList(item);
                iterator.remove();
            }
        }
        if (mRedoStack != null) {
            Iterator<StackItem> iterator = mRedoStack.iterator();
            StackItem item;
            while (iterator.hasNext()) {
                item = iterator.next();
                item.release(true);
                addSavedImagePathList(item);
                iterator.remove();
            }
        }
        if (isRemoveImageFiles && mLayerCanvas != null) {
            mLayerCanvas.getBitmap().recycle();
        }
    }

    /**
     * Only the stored items are flipped; the canvas keeps its old pixels until updateLayerCanvas
     * replays them.
     */
    public void flip(boolean isHorizontal) {
        if (mUndoStack != null) {
            for (StackItem item : mUndoStack) {
                item.flip(isHorizontal);
            }
        }
        if (mRedoStack != null) {
            for (StackItem item : mRedoStack) {
                item.flip(isHorizontal);
            }
        }
    }

    /**
     * Returns false only when creating the bitmap runs out of memory; an existing canvas or
     * createIfNecessary false both yield true.
     */
    private boolean checkExistLayerCanvas(int width, int height, boolean createIfNecessary) {
        if (mLayerCanvas == null && createIfNecessary) {
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mLayerCanvas = new BitmapCanvas(bitmap, null);
                mLayerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                mPaint = new Paint();
                mPaint.setAlpha(mAlpha);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * After eleven pushes onto a plain bottom the count is 11, which exceeds 10, so items 0 and 1
     * are flattened into one merged base and 10 entries remain. A later stack of 11 with a merged
     * base counts as 10 and is kept, while 12 counts as 11 and folds item 1 into the base. Because
     * it runs after each push, one merge per call keeps the limit. It returns false on a null
     * stack or an out-of-memory error.
     */
    private boolean checkStackOverFlow(Context context) {
        if (mUndoStack == null) {
            return false;
        }
        int historyCount = mUndoStack.size();
        if (historyCount <= 0) {
            return true;
        }
        StackItem headItem = mUndoStack.get(0);
        if (headItem.mIsMergedItem) {
            --historyCount;
        }
        if (historyCount > MAX_HISTORY_COUNT) {
            try {
                StackItem item1 = mUndoStack.get(1);

                int drawingWidth = mLayerCanvas.getWidth();
                int drawingHeight = mLayerCanvas.getHeight();
                // The merged bitmap covers only the union of the two items' bounds; drawing at
                // -left,-top shifts canvas coordinates into it, and the merged item stores
                // unionBounds to place it back.
                Rect unionBounds = new Rect(headItem.getBounds(drawingWidth, drawingHeight));
                unionBounds.union(item1.getBounds(drawingWidth, drawingHeight));

                Bitmap mergedBitmap = Bitmap.createBitmap(unionBounds.width(), unionBounds.height(), Bitmap.Config.ARGB_8888);
                BitmapCanvas canvas = new BitmapCanvas(mergedBitmap, null);

                headItem.draw(canvas, -unionBounds.left, -unionBounds.top, drawingWidth, drawingHeight);
                item1.draw(canvas, -unionBounds.left, -unionBounds.top, drawingWidth, drawingHeight);

                JniBitmapHolder bitmapHolder = new JniBitmapHolder(mergedBitmap);
                mergedBitmap.recycle();
                StackItem mergedItem = new StackItemBitmapHolder(context, bitmapHolder, unionBounds, 0, 0, false, false, Palette.BRUSH_TYPE.TYPE_BITMAP);
                mergedItem.mIsMergedItem = true;

                mUndoStack.add(0, mergedItem);

                headItem.release(true);
                addSavedImagePathList(headItem);
                item1.release(true);
                addSavedImagePathList(item1);

                mUndoStack.remove(headItem);
                mUndoStack.remove(item1);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                EtcUtils.notifyOutOfMemory(context, R.string.out_of_memory);
                return false;
            }
        }
        return true;
    }

    /**
     * An out-of-memory error on one item is logged and skipped so the remaining items still save.
     * Without keepSavedImageFiles, files queued from released items are deleted afterwards.
     */
    public synchronized void saveState(Context context, boolean keepSavedImageFiles) {
        if (mUndoStack != null) {
            for (StackItem item : mUndoStack) {
                try {
                    item.saveState(context, keepSavedImageFiles);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        if (mRedoStack != null) {
            for (StackItem item : mRedoStack) {
                try {
                    item.saveState(context, keepSavedImageFiles);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        if (!keepSavedImageFiles) {
            deleteSavedImagePathList();
        }
    }

    /**
     * The listener fires once per item restored without an exception, in undo-then-redo order;
     * failed items are logged and skipped. The canvas is not redrawn here.
     */
    public synchronized void restoreState(boolean isImportedFile, Context context, FileItem.OnFileItemProcessListener listener) {
        if (mUndoStack != null) {
            StackItem item;
            for (Iterator<?> iterator = mUndoStack.iterator(); iterator.hasNext();) {
                item = (StackItem)iterator.next();
                try {
                    item.restoreState(isImportedFile, context);
                    if (listener != null) {
                        listener.onFileItemProcessed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (mRedoStack != null) {

            StackItem item;
            for (Iterator<?> iterator = mRedoStack.iterator(); iterator.hasNext();) {
                item = (StackItem)iterator.next();
                try {
                    item.restoreState(isImportedFile, context);
                    if (listener != null) {
                        listener.onFileItemProcessed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        Layer layer = (Layer) super.clone();
        if (mUndoStack != null) {
            layer.mUndoStack = new Stack<>();
            for (StackItem item : mUndoStack) {
                layer.mUndoStack.add((StackItem)item.clone());
            }
        }
        if (mRedoStack != null) {
            layer.mRedoStack = new Stack<>();
            for (StackItem item : mRedoStack) {
                layer.mRedoStack.add((StackItem)item.clone());
            }
        }
        layer.mIsVisible = true;
        layer.mLayerCanvas = null;
        layer.mPaint = null;
        layer.mToDeleteSavedImagePathList = null;

        if (mLayerCanvas != null) {
            layer.updateLayerCanvas(mLayerCanvas.getWidth(), mLayerCanvas.getHeight());
        }
        return layer;
    }

    /**
     * Only the two bitmap-backed item types expose a saved image path; any other item is ignored.
     */
    private void addSavedImagePathList(StackItem item) {
        String path = null;
        if (item instanceof StackItemBitmapHolder) {
            path = ((StackItemBitmapHolder)item).getSavedImagePath();
        }
        else if (item instanceof StackItemBitmap) {
            path = ((StackItemBitmap)item).getSavedImagePath();
        }
        if (path != null) {
            if (mToDeleteSavedImagePathList == null) {
                mToDeleteSavedImagePathList = new ArrayList<String>();
            }
            mToDeleteSavedImagePathList.add(path);
        }
    }

    /**
     * The result of File.delete is ignored and the list is cleared anyway, so a file that fails to
     * delete is never retried.
     */
    public void deleteSavedImagePathList() {
        if (mToDeleteSavedImagePathList == null) {
            return;
        }
        File file;
        for (String path : mToDeleteSavedImagePathList) {
            file = new File(path);
            file.delete();
        }
        mToDeleteSavedImagePathList.clear();
    }
}
