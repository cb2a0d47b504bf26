/*
 * Lets the user design a custom brush tip bitmap, preview it and save it as a PNG, while a native
 * ad is loaded into a placeholder. onCreate reads the brush type, save directory and unit alpha
 * from the launching intent and wires three seek bars, each with minus and plus buttons. The seek
 * bars feed mPointCount, mPointSize and mBrushSize. createBrush reads those values to build a new
 * bitmap off the UI thread, then swaps it into the preview and edit views on the UI thread.
 * saveBrush writes the current bitmap to storage, broadcasts the change and points the selected
 * palette brush at the new file before closing.
 */
package com.miratia.drawingboard.menu.brushcreator.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.BaseActivity;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.tooltip.Overlay;
import com.miratia.drawingboard.library.common.tooltip.ToolTip;
import com.miratia.drawingboard.library.common.tooltip.ToolTipManager;
import com.miratia.drawingboard.library.common.util.HardwareUtil;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.common.util.StorageUtil;
import com.miratia.drawingboard.library.data.command.request.CmdAsyncRunnable;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.menu.brushcreator.view.BrushEditView;
import com.miratia.drawingboard.menu.brushcreator.view.BrushPreView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

/**
 * Serves as the click listener for most buttons and as the change listener for all three seek
 * bars, so each callback dispatches on the view id.
 */
public class BrushCreatorActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private static final String TAG = "BrushCreatorActivity";

    /**
     * All three extras are required: onCreate finishes at once if the brush type is null, the
     * directory is empty or the alpha is absent.
     */
    public static final String EXTRA_BRUSH_TYPE = "EXTRA_BRUSH_TYPE";
    public static final String EXTRA_SAVE_DIRECTORY_NAME = "EXTRA_SAVE_DIRECTORY_NAME";
    public static final String EXTRA_BRUSH_UNIT_ALPHA = "EXTRA_BRUSH_UNIT_ALPHA";

    /**
     * The seek bars run from 0, so each range is stored as an offset from its minimum: point count
     * and point size add 1 to the progress, and brush size adds BRUSH_SIZE_MIN_SIZE.
     */
    private static final int POINT_COUNT_MIN_SIZE = 1;
    private static final int POINT_COUNT_MAX_SIZE = 200;
    private static final int POINT_SIZE_MIN_SIZE = 1;
    private static final int POINT_SIZE_MAX_SIZE = 10;
    private static final int BRUSH_SIZE_MIN_SIZE = 5;
    private static final int BRUSH_SIZE_MAX_SIZE = 50;

    private SeekBar mSbPointCount;
    private SeekBar mSbPointSize;
    private SeekBar mSbBrushSize;

    private TextView mTvPointCount;
    private TextView mTvPointSize;
    private TextView mTvBrushSize;

    private BrushPreView mPreView;
    private BrushEditView mEditView;

    private String mSaveDirectory;
    /**
     * Holds the latest generated brush bitmap shared by the preview, the edit view and saveBrush;
     * it is replaced and the old one recycled only inside createBrush's UI-thread block.
     */
    private volatile Bitmap mPencilBitmap;

    private int mBrushUnitAlpha;

    /**
     * These values are set only by onProgressChanged and are read by the createBrush worker when
     * it builds the next bitmap.
     */
    private int mPointCount;
    private int mPointSize;
    private int mBrushSize;

    private Random mRandom = new Random();

    private NativeAd mNativeAd;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brush_creator);
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }
        Palette.BRUSH_TYPE brushType = (Palette.BRUSH_TYPE) intent.getSerializableExtra(EXTRA_BRUSH_TYPE);
        mSaveDirectory = intent.getStringExtra(EXTRA_SAVE_DIRECTORY_NAME);
        // -1 is the sentinel for a missing alpha, so a caller cannot pass -1 as a real alpha
        // value.
        mBrushUnitAlpha = intent.getIntExtra(EXTRA_BRUSH_UNIT_ALPHA, -1);
        if (brushType == null || TextUtils.isEmpty(mSaveDirectory) || mBrushUnitAlpha == -1){
            finish();
            return;
        }

        View view = findViewById(R.id.activity_brush_creator_btn_close);
        view.setOnClickListener(this);

        ImageButton ibtnSave = (ImageButton) findViewById(R.id.activity_brush_creator_btn_save);
        ibtnSave.setOnClickListener(this);

        mPreView = findViewById(R.id.activity_brush_creator_preview);

        mEditView = findViewById(R.id.activity_brush_creator_editview);

        view = findViewById(R.id.view_select_pen_page_btn_minus_point_count);
        view.setOnClickListener(this);
        mSbPointCount = findViewById(R.id.activity_brush_creator_sb_point_count);
        view = findViewById(R.id.view_select_pen_page_btn_plus_point_count);
        view.setOnClickListener(this);
        mTvPointCount = findViewById(R.id.activity_brush_creator_tv_point_count);

        view = findViewById(R.id.view_select_pen_page_btn_minus_point_size);
        view.setOnClickListener(this);
        mSbPointSize = findViewById(R.id.activity_brush_creator_sb_point_size);
        view = findViewById(R.id.view_select_pen_page_btn_plus_point_size);
        view.setOnClickListener(this);
        mTvPointSize = findViewById(R.id.activity_brush_creator_tv_point_size);

        view = findViewById(R.id.view_select_pen_page_btn_minus_brush_size);
        view.setOnClickListener(this);
        mSbBrushSize = findViewById(R.id.activity_brush_creator_sb_brush_size);
        view = findViewById(R.id.view_select_pen_page_btn_plus_brush_size);
        view.setOnClickListener(this);
        mTvBrushSize = findViewById(R.id.activity_brush_creator_tv_brush_size);

        mPreView.setBrushType(brushType);
        // Edits in the edit view change the shared bitmap, so the preview only needs a redraw, not
        // a new bitmap.
        mEditView.setOnChangedBrushUnitListener(new BrushEditView.OnChangedBrushUnitListener() {
            @Override
            public void onChangedBrushUnit() {
                mPreView.invalidate();
            }
        });

        // Max 199 gives a progress of 0..199, which onProgressChanged maps to 1..200 points.
        mSbPointCount.setMax(POINT_COUNT_MAX_SIZE - 1);
        mSbPointCount.setOnSeekBarChangeListener(this);

        mSbPointSize.setMax(POINT_SIZE_MAX_SIZE - 1);
        mSbPointSize.setOnSeekBarChangeListener(this);

        // Max 45 with an offset of 5 gives sizes 5..50; progress 20 gives a default brush size of
        // 25 px. Changing the progress from 0 fires onProgressChanged, so mBrushSize is set before
        // createBrush runs below.
        mSbBrushSize.setMax(BRUSH_SIZE_MAX_SIZE - BRUSH_SIZE_MIN_SIZE);
        mSbBrushSize.setOnSeekBarChangeListener(this);
        mSbBrushSize.setProgress(20);
        switch (brushType) {
            case TYPE_PENCIL:
                // Progress 59 gives 60 points, and point-size progress 2 gives a maximum point
                // width of 3.
                mSbPointCount.setProgress(60 - 1);
                mSbPointSize.setProgress(2);
                break;

            case TYPE_PAINT_BRUSH:
                mSbPointCount.setProgress(80 - 1);
                mSbPointSize.setProgress(2);
                break;

            default:
                // Progress 5 gives 6 points for any other brush type.
                mSbPointCount.setProgress(5);
                mSbPointSize.setProgress(2);
                break;
        }

        Button btnRandom = findViewById(R.id.activity_brush_creator_btn_random);
        btnRandom.setOnClickListener(this);

        ImageButton btnRestore = findViewById(R.id.activity_brush_creator_btn_restore);
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditView.restore();
            }
        });

        ImageButton ibtnEraseMode = findViewById(R.id.activity_brush_creator_switch_erasemode);
        ibtnEraseMode.setOnClickListener(this);
        // A long press clears the whole canvas only while erase mode is selected; otherwise it is
        // consumed and does nothing.
        ibtnEraseMode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(v.isSelected()) {
                    mEditView.eraseAll();
                    mPreView.invalidate();
                    HardwareUtil.vibrate(BrushCreatorActivity.this, 75);
                }
                return true;
            }
        });

        // Starts with a blank, transparent bitmap of the default size, so the user begins on an
        // empty canvas.
        createBrush(false);

        // The flag is written before the tour starts, so the tooltips appear at most once even if
        // the activity closes mid-tour.
        if (!SharedPreferencesManager.getsInstance(this)
                .getBooleanValue("PREF_KEY_IS_SHOWN_MY_BRUSH_TOOLTIP")) {
            SharedPreferencesManager.getsInstance(this)
                    .setBooleanValue("PREF_KEY_IS_SHOWN_MY_BRUSH_TOOLTIP", true);

            new ToolTipManager.Builder(this)
                    .setOverlay(new Overlay(false, 0xCC000000))
                    .addToolTip(new ToolTip(
                            mEditView,
                            getString(R.string.tooltip_title_canvas),
                            getString(R.string.tooltip_desc_canvas)))
                    .addToolTip(new ToolTip(
                            mSbBrushSize,
                            getString(R.string.tooltip_title_brush_size),
                            getString(R.string.tooltip_desc_brush_size)))
                    .addToolTip(new ToolTip(
                            ibtnEraseMode,
                            getString(R.string.tooltip_title_toggle_eraser),
                            getString(R.string.tooltip_desc_toggle_eraser)))
                    .addToolTip(new ToolTip(
                            btnRestore,
                            getString(R.string.tooltip_title_restore_canvas),
                            getString(R.string.tooltip_desc_restore_canvas)))
                    .addToolTip(new ToolTip(
                            btnRandom,
                            getString(R.string.tooltip_title_auto_create_brush),
                            getString(R.string.tooltip_desc_auto_create_brush)))
                    .addToolTip(new ToolTip(
                            ibtnSave,
                            getString(R.string.tooltip_title_save),
                            getString(R.string.tooltip_desc_save)))
                    .build().startToolTip();
        }
    }

    /**
     * A new ad is requested on every start; the loaded callback destroys the previous one.
     */
    @Override
    protected void onStart(){
        super.onStart();
        refreshAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bitmap is owned by this activity, so it is recycled here once the views are going
        // away.
        if (mPencilBitmap != null) {
            mPencilBitmap.recycle();
        }

        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    /**
     * The plus and minus buttons step a seek bar by one and clamp to 0..max. Only the brush-size
     * buttons rebuild the bitmap, because point count and size are used only by the next random
     * fill.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_select_pen_page_btn_minus_point_count) {
            int progress = mSbPointCount.getProgress() - 1;
            // For example, at progress 0 the result -1 is clamped to 0, so the point count stays
            // at 1.
            mSbPointCount.setProgress((progress >= 0) ? progress : 0);

        } else if (id == R.id.view_select_pen_page_btn_plus_point_count) {
            int progress = mSbPointCount.getProgress() + 1;
            mSbPointCount.setProgress((progress > mSbPointCount.getMax()) ? mSbPointCount.getMax() : progress);

        } else if (id == R.id.view_select_pen_page_btn_minus_point_size) {
            int progress = mSbPointSize.getProgress() - 1;
            mSbPointSize.setProgress((progress >= 0) ? progress : 0);

        } else if (id == R.id.view_select_pen_page_btn_plus_point_size) {
            int progress = mSbPointSize.getProgress() + 1;
            mSbPointSize.setProgress((progress > mSbPointSize.getMax()) ? mSbPointSize.getMax() : progress);

        } else if (id == R.id.view_select_pen_page_btn_minus_brush_size) {
            int progress = mSbBrushSize.getProgress() - 1;
            mSbBrushSize.setProgress((progress < 0) ? 0 : progress);
            // Rebuilding with fillBrush false replaces the canvas with a blank bitmap of the new
            // size, so the current drawing is dropped.
            createBrush(false);

        } else if (id == R.id.view_select_pen_page_btn_plus_brush_size) {
            int progress = mSbBrushSize.getProgress() + 1;
            mSbBrushSize.setProgress((progress > mSbBrushSize.getMax()) ? mSbBrushSize.getMax() : progress);
            createBrush(false);

        } else if (id == R.id.activity_brush_creator_switch_erasemode) {
            // The button's selected state doubles as the erase-mode flag, which the long-press
            // handler also reads.
            v.setSelected(!v.isSelected());
            mEditView.setEraseMode(v.isSelected());

        } else if (id == R.id.activity_brush_creator_btn_close) {
            finish();

        } else if (id == R.id.activity_brush_creator_btn_save) {
            saveBrush();

        } else if (id == R.id.activity_brush_creator_btn_random) {
            createBrush(true);

        }
    }

    /**
     * Fires for both user drags and programmatic setProgress calls, so the fields and labels stay
     * in step with the seek bars. For example, brush progress 20 gives a size of 25.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int resId = seekBar.getId();
        if (resId == R.id.activity_brush_creator_sb_point_count) {
            mPointCount = progress + 1;
            mTvPointCount.setText(String.format(Locale.getDefault(),
                    getString(R.string.my_brush_point_count), mPointCount));

        } else if (resId == R.id.activity_brush_creator_sb_point_size) {
            mPointSize = progress + 1;
            mTvPointSize.setText(String.format(Locale.getDefault(),
                    getString(R.string.my_brush_point_size), mPointSize));

        } else if (resId == R.id.activity_brush_creator_sb_brush_size) {
            mBrushSize = progress + BRUSH_SIZE_MIN_SIZE;
            mTvBrushSize.setText(String.format(Locale.getDefault(),
                    getString(R.string.my_brush_size), mBrushSize));

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The brush is rebuilt only when a brush-size drag ends, not on each step, so dragging does
     * not allocate a bitmap per tick.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int resId = seekBar.getId();
        if (resId == R.id.activity_brush_creator_sb_brush_size) {
            createBrush(false);
        }
    }

    /**
     * Builds a square bitmap of mBrushSize on a worker. With fillBrush false it stays fully
     * transparent; with true it is sprayed with mPointCount round points around the centre. The
     * paint, carrying the unit alpha, is handed on to the edit view.
     */
    private void createBrush(final boolean fillBrush) {
        final CmdAsyncRunnable runnable = new CmdAsyncRunnable(this);
        runnable.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. The new bitmap is built apart, and the old one is
                // recycled on the UI thread only once the views hold the new one.
                final Bitmap bitmap = Bitmap.createBitmap(mBrushSize, mBrushSize, Bitmap.Config.ARGB_8888);
                final Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAlpha(mBrushUnitAlpha);

                // Point count and size are the values chosen with the seek bars.
                if (fillBrush) {
                    Canvas canvas = new Canvas(bitmap);

                    // For size 25 the scale is about 8.33; r = scale * sqrt(|g|) for a Gaussian g.
                    // So |g| = 1 lands 8.33 px from the centre (12.5), and |g| above 2.25 reaches
                    // past the edge, where the point is clipped.
                    final float brushHalfSize = mBrushSize / 3f;
                    final int pointCount = mPointCount;
                    for (int i = 0; i < pointCount; ++i) {
                        final double r = brushHalfSize * Math.sqrt(Math.abs(mRandom.nextGaussian()));
                        if (Double.isNaN(r)) {
                            i--;
                            continue;
                        }
                        // The angle is 2π·|g| radians; cos and sin wrap any value, so large draws
                        // still give a valid direction.
                        final double circleDegree = 2 * Math.PI * Math.abs(mRandom.nextGaussian());

                        final float x = (float) (r * Math.cos(circleDegree));
                        final float y = (float) (r * Math.sin(circleDegree));

                        // nextFloat is in [0,1), so with mPointSize 3 the value lies in [1,3) and
                        // rounds to a width of 1, 2 or 3.
                        paint.setStrokeWidth(Math.round(mRandom.nextFloat() * (mPointSize - 1) + 1));
                        // Offsets are relative to the centre, so half the bitmap size is added to
                        // place them on the canvas.
                        canvas.drawPoint((mBrushSize / 2f) + x, (mBrushSize / 2f) + y, paint);
                    }
                }

                // Views and bitmap recycling must be handled on the UI thread; the old bitmap is
                // recycled only after it is no longer needed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPencilBitmap != null) {
                            mPencilBitmap.recycle();
                        }
                        mPencilBitmap = bitmap;
                        mPreView.setBitmap(mPencilBitmap);
                        mEditView.setBitmap(mPencilBitmap, mBrushSize, paint);
                    }
                });
            }
        });
        // Starts the worker; all results arrive through the runOnUiThread block above.
        runnable.execute(null);
    }

    /**
     * Refuses to save a bitmap with no drawn content and shows a message instead. Otherwise it
     * writes a PNG named with the "BRUSH_" prefix into mSaveDirectory, then closes the activity.
     */
    private void saveBrush() {
        if (ImageUtil.isEmptyBitmap(mPencilBitmap)) {
            AlertPopup popup = new AlertPopup(this);
            popup.setMessage(R.string.empty_brush);
            popup.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            popup.show();
            return;
        }

        File file = ImageUtil.getImageFile(this, mSaveDirectory, "BRUSH_", null);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            final long availableSpace = StorageUtil.getStorageFreeSpace(this);
            // 134217728 bytes is 128 MiB; below that free space the user is notified and the
            // activity closes without writing the bitmap.
            if (availableSpace < 134217728L) {
                EtcUtils.notifyNotEnoughStorage(this,
                        getString(R.string.not_enough_storage,
                                EtcUtils.getSizeToMByte(134217728L)));
                finish();
                return;
            }

            // PNG is lossless, so the quality argument of 100 does not affect the output.
            mPencilBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Receivers registered locally for this action can reload their list of custom
            // brushes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATED_CUSTOM_BRUSH_ACTION"));

            AbstractBrush brush = Palette.getInstance(this).selectedBrush();
            if (brush != null && brush.isSupportCustomBrush()) {
                // Only a brush that reports custom-brush support is switched to the new file, with
                // 0 as the second argument; it then re-applies its current thickness.
                brush.setCustomBrushFilePath(file.getAbsolutePath(), 0);
                brush.setThickness(brush.getThickness());
            }

            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early return for low storage.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the inflated ad layout: the headline is always set, while a missing body is hidden and
     * keeps its space, and a missing icon is removed from the layout.
     */
    private void populateUnifiedNativeAdView(NativeAd unifiedNativeAd, NativeAdView adView) {
        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // Body and icon may be missing, so check before displaying them.
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Registers the populated view with this native ad.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Requests one native ad for this screen. When it loads, it replaces the stored ad (destroying
     * the old one) and swaps a freshly inflated ad view into the placeholder.
     */
    private void refreshAd() {
        String adUnitID = getString(R.string.native_ad_unit_id_create_brush);

        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitID);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // Assign native ad object to our NativeAd instance.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Destroy the previous ad before replacing it.
                        if (mNativeAd != null) {
                            mNativeAd.destroy();
                        }
                        mNativeAd = nativeAd;

                        FrameLayout frameLayout =
                                findViewById(R.id.activity_brush_creator_fl_adplaceholder);
                        NativeAdView adView =
                                (NativeAdView) getLayoutInflater()
                                        .inflate(R.layout.ad_unified, frameLayout, false);
                        populateUnifiedNativeAdView(nativeAd, adView);
                        // Clearing first keeps only one ad view in the placeholder across repeated
                        // onStart loads.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                .build();

        builder.withNativeAdOptions(adOptions);

        // On failure only the base handler runs, so the placeholder keeps whatever it showed
        // before.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        }).build();

        // Start loading the ad in the background.
        try {
            // Both Exception and Error from loading are caught and printed, so an ad failure
            // cannot close the brush editor.
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
