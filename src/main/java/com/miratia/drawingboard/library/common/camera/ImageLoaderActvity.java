/*
 * Gets a picture from the camera or from the image picker, sends it to the crop screen, and
 * returns the cropped file's path to the caller under EXTRA_RESULT_IMAGE_PATH. onCreate starts the
 * camera or picker only on a fresh start; onActivityResult then chains: the camera or picker
 * result starts the crop, and the crop result ends this activity with the path. mFilepath is
 * shared along the chain: first it names the camera's output file, then the crop's output file. It
 * is saved in the instance state so the chain can go on if the activity is recreated while another
 * app is in front.
 */
package com.miratia.drawingboard.library.common.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;

import androidx.core.content.FileProvider;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.BaseActivity;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;

import java.io.File;

public class ImageLoaderActvity extends BaseActivity {
    public static final String EXTRA_RESULT_IMAGE_PATH = "EXTRA_RESULT_IMAGE_PATH";
    public static final String EXTRA_LOAD_IMAGE_TYPE = "EXTRA_LOAD_IMAGE_TYPE";
    public static final String EXTRA_CROP_WIDTH = "EXTRA_CROP_WIDTH";
    public static final String EXTRA_CROP_HEIGHT = "EXTRA_CROP_HEIGHT";

    public static final int LOAD_IMAGE_FROM_CAMERA = 0;
    public static final int LOAD_IMAGE_FROM_ALBUM = 1;

    private static final int REQUEST_LOAD_IMAGE = 0;
    private static final int REQUEST_CAMERA_CODE = 2;
    private static final int REQUEST_CROP_IMAGE = 3;

    private String mFilepath;
    private int mCropWidth;
    private int mCropHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing type defaults to the camera; any value other than the two constants closes the
        // screen.
        int type = intent.getIntExtra(EXTRA_LOAD_IMAGE_TYPE, LOAD_IMAGE_FROM_CAMERA);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        // The crop size defaults to the display size and is passed on unchanged to the crop
        // screen.
        mCropWidth = intent.getIntExtra(EXTRA_CROP_WIDTH, size.x);
        mCropHeight = intent.getIntExtra(EXTRA_CROP_HEIGHT, size.y);

        // On recreation the camera, picker or crop screen started earlier is still pending, so
        // only the saved path is restored and nothing is launched again.
        if (savedInstanceState == null) {
            if (type == LOAD_IMAGE_FROM_CAMERA) {
                takePicture();
            } else if (type == LOAD_IMAGE_FROM_ALBUM) {
                try {
                    Intent pictureIntent = new Intent(Intent.ACTION_PICK);
                    pictureIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pictureIntent, REQUEST_LOAD_IMAGE);
                } catch (ActivityNotFoundException e) {
                    ToastManager.getInstance(this).show(R.string.not_found_album_app);
                    finish();
                }
            } else {
                finish();
            }
        } else {
            mFilepath = savedInstanceState.getString("mFilepath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mFilepath", mFilepath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any cancel or failure of a step, including the crop screen, ends this activity
            // without a result.
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }

            if (requestCode == REQUEST_CAMERA_CODE) {
                // The camera writes to the file chosen in takePicture, so its path comes from
                // mFilepath rather than from the returned intent.
                handleCropImage(Uri.fromFile(new File(mFilepath)), mCropWidth, mCropHeight);
            } else if (requestCode == REQUEST_LOAD_IMAGE) {
                // If the picker returns no data or no URI, no crop step starts.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        handleCropImage(uri, mCropWidth, mCropHeight);
                    }
                }
            } else if (requestCode == REQUEST_CROP_IMAGE) {
                Intent i = new Intent();
                // mFilepath now names the crop output, set in handleCropImage, not the camera
                // file.
                i.putExtra(EXTRA_RESULT_IMAGE_PATH, mFilepath);
                setResult(RESULT_OK, i);

                finish();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            // Decoding or handing over a large image can exhaust memory; the user is told and the
            // screen closes instead of the app crashing.
            EtcUtils.notifyOutOfMemory(this, R.string.out_of_memory);
            finish();
        }
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is stored before the camera starts so that onActivityResult, possibly after
        // recreation, knows where the photo was written.
        File filepath = ImageUtil.getImageFile(this, "camera", null);
        mFilepath = filepath.getAbsolutePath();
        // From API 24 on, file URIs passed to other apps are rejected, so a content URI from
        // FileProvider is given instead; older versions take the plain file URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(this, "com.miratia.drawingboard", filepath) : Uri.fromFile(filepath));
        intent.putExtra("android.intent.extra.screenOrientation",
                Configuration.ORIENTATION_PORTRAIT);
        try {
            startActivityForResult(intent, REQUEST_CAMERA_CODE);
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance(this).show(R.string.not_found_camera_app);
            finish();
        }
    }

    private void handleCropImage(Uri uri, int width, int height) {
        DebugLog.d("ImageLoaderActvity", "handleCropImage" + " : " + width + " x " + height);
        // A fresh file is made for the crop output and replaces mFilepath, so the returned path is
        // always the cropped image.
        File decodePath = ImageUtil.getImageFile(this, "camera", null);
        mFilepath = decodePath.getAbsolutePath();

        Intent intent = new Intent(this, ImageCropActivity.class);
        // A plain file URI is enough here, because the crop screen runs inside this app.
        intent.putExtra(ImageCropActivity.EXTRA_OUTPUT_FILE_PATH, Uri.fromFile(decodePath));
        intent.putExtra(ImageCropActivity.EXTRA_INPUT_FILE_PATH, uri);
        intent.putExtra(ImageCropActivity.EXTRA_CROP_BASE_WIDTH, mCropWidth);
        intent.putExtra(ImageCropActivity.EXTRA_CROP_BASE_HEIGHT, mCropHeight);

        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }
}
