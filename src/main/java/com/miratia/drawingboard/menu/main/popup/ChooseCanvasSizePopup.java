/*
 * Lists canvas size presets derived from the drawing canvas view's current width and height, and
 * reports the chosen size to a listener. setupCanvasSizeList builds the presets at construction
 * and again after a configuration change, then hands them to the adapter. Each row shows a scaled
 * preview rectangle plus a label. A trailing null entry stands for a custom size: choosing it
 * opens CustomCanvasSizePopup, and this popup closes and reports only once that popup confirms.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseCanvasSizePopup extends AbstractPopup implements AdapterView.OnItemClickListener {

    /**
     * Optional; when null, tapping a row only dismisses the popup.
     */
    private OnItemChoiceListener mOnItemChoiceListener;
    private final PaintCanvasView mPaintCanvasView;
    private final CanvasSizeListAdapter mCanvasSizeListAdapter;

    public ChooseCanvasSizePopup(Context context, PaintCanvasView paintCanvasView) {
        super(context);

        mPaintCanvasView = paintCanvasView;

        LayoutInflater.from(context).inflate(R.layout.popup_choose_canvas_size, this);

        ListView lvSizeList = (ListView) findViewById(R.id.popup_choose_canvas_size_lv);
        mCanvasSizeListAdapter = new CanvasSizeListAdapter();
        lvSizeList.setAdapter(mCanvasSizeListAdapter);
        lvSizeList.setOnItemClickListener(this);

        setupCanvasSizeList();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Posted rather than run inline, so the rebuild happens on a later pass of the UI thread
        // and reads the canvas view's size and orientation at that time, not inside the
        // configuration callback.
        post(new Runnable() {
            @Override
            public void run() {
                setupCanvasSizeList();
            }
        });
    }

    public void setOnItemClickListener(OnItemChoiceListener listener) {
        mOnItemChoiceListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemChoiceListener != null) {
            SizeInfo info = (SizeInfo) mCanvasSizeListAdapter.getItem(position);
            if (info == null) {
                // The last (null) entry opens the custom size popup
                final int width = mPaintCanvasView.getWidth();
                final int height = mPaintCanvasView.getHeight();
                CustomCanvasSizePopup popup = new CustomCanvasSizePopup(getContext(), width, height,
                        new CustomCanvasSizePopup.OnCustomCanvasSizeActionListener() {
                            @Override
                            public void onCompleteCustomCanvasSizeAction(Point size) {
                                // Here dismiss and the listener belong to this popup, so the list
                                // closes only after a custom size is confirmed; cancelling the
                                // custom popup leaves the list open.
                                dismiss();

                                mOnItemChoiceListener.onChoiceItem(size);
                            }
                        });
                popup.show();
                // Returns early so this popup stays open beneath the custom one.
                return;
            } else {
                mOnItemChoiceListener.onChoiceItem(info.size);
            }
        }

        dismiss();
    }

    private static class CanvasSizeItemView extends FrameLayout {
        private final GuideCanvasSizeView mGuideCanvasSizeView;
        private final TextView mTvSize;

        public CanvasSizeItemView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.item_canvas_size, this);

            mGuideCanvasSizeView = (GuideCanvasSizeView) findViewById(R.id.item_canvas_size_size_guide_view);
            mTvSize = (TextView) findViewById(R.id.item_canvas_size_tv_size);
        }

        public void setData(SizeInfo info) {
            if (info == null) {
                mGuideCanvasSizeView.setSize(null);

                mTvSize.setText(R.string.custom_canvas_size);
            } else {
                mGuideCanvasSizeView.setSize(info.size);

                mTvSize.setText(String.format(Locale.getDefault(), "%d x %dpx (%s)", info.size.x, info.size.y, info.desc));
            }
        }
    }

    /**
     * Builds six entries in order: the canvas size, a square of the shorter side, a square of
     * equal area, two aspect-ratio presets on the longer side, and the null custom entry. For a
     * 1080 x 1920 portrait canvas that gives 1080x1920, 1080x1080, 1440x1440 (the square root of
     * 2073600), 1080x1920 (9:16) and 1440x1920 (3:4).
     */
    private void setupCanvasSizeList() {
        final int orientation = this.getResources().getConfiguration().orientation;
        final int width = mPaintCanvasView.getWidth();
        final int height = mPaintCanvasView.getHeight();

        ArrayList<SizeInfo> sizeList = new ArrayList<>();
        sizeList.add(new SizeInfo(new Point(width, height), this.getResources().getString(R.string.str_default)));
        final int minRatioWidthHeightSize = Math.min(width, height);
        sizeList.add(new SizeInfo(new Point(minRatioWidthHeightSize, minRatioWidthHeightSize), "1:1"));

        final int averageSize = (int) Math.sqrt(width * height);
        sizeList.add(new SizeInfo(new Point(averageSize, averageSize), "1:1"));

        final int maxSize = Math.max(width, height);
        // Portrait keeps the long side as the height and landscape keeps it as the width; in
        // landscape a 1920 x 1080 canvas gives 1920x1080 (16:9) and 1920x1440 (4:3).
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            sizeList.add(new SizeInfo(new Point((maxSize * 9 / 16), maxSize), "9:16"));
            sizeList.add(new SizeInfo(new Point((maxSize * 3 / 4), maxSize), "3:4"));
        } else {
            sizeList.add(new SizeInfo(new Point(maxSize, (maxSize * 9 / 16)), "16:9"));
            sizeList.add(new SizeInfo(new Point(maxSize, (maxSize * 3 / 4)), "4:3"));
        }
        // The null marks the custom-size row; both onItemClick and CanvasSizeItemView.setData test
        // for it.
        sizeList.add(null);

        mCanvasSizeListAdapter.setCanvasSizeList(sizeList);
    }

    private static class SizeInfo {
        Point size;
        String desc;

        SizeInfo(Point size, String desc) {
            this.size = size;
            this.desc = desc;
        }
    }

    /**
     * Draws a filled white rectangle with a grey shadow, scaled to the view height, to preview the
     * shape of a size; with no size it draws nothing.
     */
    public static class GuideCanvasSizeView extends View {
        private final Paint mPaint;
        private final float mSize10;
        private Point mSize;

        public GuideCanvasSizeView(Context context, AttributeSet attrs) {
            super(context, attrs);

            Resources res = context.getResources();

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(res.getDimension(R.dimen.dp_1));
            mPaint.setColor(0xffffffff);
            mPaint.setShadowLayer(res.getDimension(R.dimen.dp_2), res.getDimension(R.dimen.dp_1), res.getDimension(R.dimen.dp_1), 0xff888888);

            mSize10 = res.getDimension(R.dimen.y10);

            // Uses a software layer so that the shadow layer set on mPaint is rendered for the
            // rectangle.
            setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (mSize != null) {
                // Scales the longer side of the size to the view height. For 1080 x 1920 in a 100
                // px tall view the ratio is 100/1920, giving about 56 x 100 before the y10 margin
                // and twice the stroke width are subtracted from each side; the rectangle is then
                // centered.
                float wRatio = getHeight() / (float) Math.max(mSize.x, mSize.y);
                final float offset = mPaint.getStrokeWidth() * 2;
                // Square sizes use half of their side, so any square is drawn at half the view
                // height, minus the margins.
                float drawingWidth = (mSize.x == mSize.y ? mSize.x / 2f : mSize.x) * wRatio - mSize10 - offset;
                float drawingHeight = (mSize.x == mSize.y ? mSize.x / 2f : mSize.y) * wRatio - mSize10 - offset;
                float left = (getWidth() - drawingWidth) / 2;
                float top = (getHeight() - drawingHeight) / 2;
                canvas.drawRect(left, top, left + drawingWidth, top + drawingHeight, mPaint);
            }
        }

        public void setSize(Point size) {
            mSize = size;
            invalidate();
        }
    }

    private static class CanvasSizeListAdapter extends BaseAdapter {
        private ArrayList<SizeInfo> mSizeList;

        @Override
        public int getCount() {
            if (mSizeList == null)
                return 0;

            return mSizeList.size();
        }

        @Override
        public Object getItem(int position) {
            // With no list set yet the adapter reports zero rows, so the unchecked list access in
            // getView is not reached.
            if (mSizeList == null)
                return null;

            return mSizeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new CanvasSizeItemView(parent.getContext());
            }

            ((CanvasSizeItemView) convertView).setData(mSizeList.get(position));
            return convertView;
        }

        public void setCanvasSizeList(ArrayList<SizeInfo> sizeList) {
            // Replaces the whole list and refreshes the ListView; it is called on every rebuild.
            mSizeList = sizeList;
            notifyDataSetChanged();
        }
    }

    public interface OnItemChoiceListener {
        void onChoiceItem(Point size);
    }
}
