/*
 * Crop screen: it takes a source URI, an output URI and a base width and height from the intent,
 * loads the bitmap in the background while a loading dialog is up, and gives it to the crop view.
 * The user can rotate the image, flip it through a two-item popup menu, or crop; cropping runs a
 * second background command that writes to the output URI, sets RESULT_OK when that command
 * reports code 0, and then closes. mLastCommand always holds the most recently started command, so
 * destroying the screen cancels whichever of the two is still in flight. Missing extras end the
 * screen at once without a result.
 */
package com.miratia.drawingboard.library.common.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.BaseActivity;
import com.miratia.drawingboard.library.common.camera.view.ImageCropView;
import com.miratia.drawingboard.library.common.util.PreventDoubleClickUtil;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.request.CmdCropBitmap;
import com.miratia.drawingboard.library.data.command.request.CmdLoadBitmap;
import com.miratia.drawingboard.library.data.command.response.ResLoadBitmap;
import com.miratia.drawingboard.library.data.listener.IRequestListener;

import java.util.ArrayList;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_INPUT_FILE_PATH = "EXTRA_INPUT_FILE_PATH";
    public static final String EXTRA_OUTPUT_FILE_PATH = "EXTRA_OUTPUT_FILE_PATH";
    public static final String EXTRA_CROP_BASE_WIDTH = "EXTRA_CROP_BASE_WIDTH";
    public static final String EXTRA_CROP_BASE_HEIGHT = "EXTRA_CROP_BASE_HEIGHT";

    private ImageCropView mCropView;
    private Uri mOutputUri;
    private View mBtnFlip;
    private ListPopupWindow mFlipMenuPopup;

    /**
     * Holds the load command until a crop starts, then the crop command; onDestroy cancels it.
     */
    private AsyncCommand mLastCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Uri inputUri = intent.getParcelableExtra(EXTRA_INPUT_FILE_PATH);
        mOutputUri = intent.getParcelableExtra(EXTRA_OUTPUT_FILE_PATH);
        // Both URIs are required: without the source there is nothing to load, and without the
        // output the crop has nowhere to go.
        if (inputUri == null || mOutputUri == null) {
            finish();
            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        
        display.getSize(size);

        // The base size defaults to the display size, e.g. a 1080 x 1920 display with no extras
        // gives width 1080 and height 1920. The same pair is used for loading and for setBitmap.
        final int width = intent.getIntExtra(EXTRA_CROP_BASE_WIDTH, size.x);
        final int height = intent.getIntExtra(EXTRA_CROP_BASE_HEIGHT, size.y);

        setContentView(R.layout.activity_image_crop);

        mCropView = (ImageCropView)findViewById(R.id.activity_image_crop_cropview);

        findViewById(R.id.activity_image_crop_btn_close).setOnClickListener(this);
        findViewById(R.id.activity_image_crop_btn_rotate).setOnClickListener(this);

        mBtnFlip = findViewById(R.id.activity_image_crop_btn_flip);
        mBtnFlip.setOnClickListener(this);

        findViewById(R.id.activity_image_crop_btn_crop).setOnClickListener(this);

        // Must come after mBtnFlip is assigned, because the popup anchors itself to that button.
        mFlipMenuPopup = makeMenuListPopup();

        final CmdLoadBitmap cmdLoadBitmap = new CmdLoadBitmap(this);
        cmdLoadBitmap.setUri(inputUri, width, height);
        cmdLoadBitmap.execute(new IRequestListener() {
            @Override
            public boolean onResponse(AbstractCommand command) {
                hideLoadingDialog();

                // On any failure (a nonzero code, no response data or no bitmap) the dialog is
                // still hidden and the view is left without a bitmap; the screen stays open.
                if (command.getResultCode() != 0) {
                    return true;
                }

                ResLoadBitmap res = (ResLoadBitmap)command.getResponseData();
                if (res == null) {
                    return true;
                }

                Bitmap bitmap = res.getBitmap();
                if (bitmap == null) {
                    return true;
                }

                mCropView.setBitmap(bitmap, width, height);

                return true;
            }
        });

        mLastCommand = cmdLoadBitmap;

        // Cancelling the dialog during the load stops the load command and leaves the screen,
        // since there would be no image to crop.
        showLoadingDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cmdLoadBitmap.cancel();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any started command is cancelled, whether load or crop, and the dialog is dismissed so
        // it does not outlive the activity.
        if (mLastCommand != null) {
            mLastCommand.cancel();
            hideLoadingDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks the helper rejects as too close to a previous one are ignored, so a quick double
        // tap cannot start two crops.
        if (PreventDoubleClickUtil.getInstance().isAvailableClick(view) == false) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.activity_image_crop_btn_close) {
            finish();
        } else if (viewId == R.id.activity_image_crop_btn_rotate) {
            mCropView.rotate();
        } else if (viewId == R.id.activity_image_crop_btn_flip) {
            if (!mFlipMenuPopup.isShowing()) {
                mFlipMenuPopup.show();
            }
        } else if (viewId == R.id.activity_image_crop_btn_crop) {
            // Without a loaded bitmap the crop button does nothing.
            Bitmap bitmap = mCropView.getBitmap();
            if (bitmap == null) {
                return;
            }

            // The crop rectangle and the view's matrix are read now, so rotations or flips made
            // after this tap do not affect the output.
            final CmdCropBitmap req = new CmdCropBitmap(this, bitmap, mOutputUri, mCropView.getCropRect(), mCropView.getMatrixForBitmap());
            req.execute(new IRequestListener() {
                @Override
                public boolean onResponse(AbstractCommand command) {
                    hideLoadingDialog();

                    // The bitmap can be recycled here because the screen finishes right after,
                    // whatever the outcome.
                    bitmap.recycle();

                    if (command.getResultCode() == 0) {
                        // On a nonzero code no result is set, so the caller receives the default
                        // RESULT_CANCELED.
                        setResult(RESULT_OK);
                    }

                    finish();

                    return true;
                }
            });

            mLastCommand = req;

            // With a null listener, cancelling the dialog triggers no action of this activity; the
            // crop keeps running and its response still finishes the screen.
            showLoadingDialog(null);
        }
    }

    private ListPopupWindow makeMenuListPopup() {
        final ListPopupWindow lppw = new ListPopupWindow(this);
        lppw.setWidth(getResources().getDimensionPixelOffset(R.dimen.x400));
        lppw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        lppw.setAnchorView(mBtnFlip);
        lppw.setModal(true);
        lppw.setDropDownGravity(Gravity.CENTER_HORIZONTAL);
        lppw.setAdapter(new MenuListAdapter(this));
        lppw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the adapter's insertion order: 0 is the flip_h entry and calls
                // flip(true), 1 is the flip_v entry and calls flip(false).
                switch (position) {
                    case 0:
                        mCropView.flip(true);
                        break;
                    case 1:
                        mCropView.flip(false);
                        break;
                }

                lppw.dismiss();
            }
        });

        return lppw;
    }

    /**
     * Fixed two-entry adapter of localized flip labels; the item id is simply the position.
     */
    private class MenuListAdapter extends BaseAdapter {
        private final ArrayList<String> mMenuList = new ArrayList<String>();

        public MenuListAdapter(Context context) {
            mMenuList.add(context.getResources().getString(R.string.flip_h));
            mMenuList.add(context.getResources().getString(R.string.flip_v));
        }

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is only built when there is no recycled view, and the text is set on every
            // call because a recycled row still shows its old label.
            if (convertView == null) {
                TextView textView = new TextView(parent.getContext());
                Resources res = getResources();

                int padding = res.getDimensionPixelOffset(R.dimen.x20);
                textView.setPadding(padding, padding, padding, padding);
                textView.setSingleLine(true);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.y45));

                convertView = textView;
            }

            ((TextView)convertView).setText(mMenuList.get(position));

            return convertView;
        }
    }
}
