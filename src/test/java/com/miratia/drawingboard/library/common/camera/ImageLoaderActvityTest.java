/*
 * Drives ImageLoaderActvity under Robolectric through two flows: a camera capture with the loader
 * recreated before the result arrives, and a cancelled album pick. Shadow activities record the
 * intents that were started. The test writes a synthetic picture to the capture's output URI and
 * delivers each result by hand. turnCropAndReturn runs the real ImageCropActivity, rotates, crops
 * and passes its result back. assertTurnedAndCropped then checks the pixels of the output file.
 */
package com.miratia.drawingboard.library.common.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.common.camera.view.ImageCropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderActvityTest {
    /**
     * The application context gives the content resolver and the files directory used to find the
     * photo.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The same method runs before and after each test, so each test starts and ends with fresh
     * singletons.
     */
    @Before
    @After
    public void reset() {
        TestSupport.resetSingletons();
    }

    /** A 400x300 picture: a green frame around a red left half and a blue right half. */
    private static void writePicture(OutputStream out) throws Exception {
        // Layout: a 20-pixel green border, red for x 20 to 200 and blue for x 200 to 380, both for
        // y 20 to 280.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(20, 20, 200, 280, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 20, 380, 280, paint);
        // Lossless PNG keeps the exact colors, so the pixel checks can compare them with equality.
        assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        // Closes the stream it was given, so callers need not.
        out.close();
    }

    private static Intent loaderIntent(int type) {
        // The type extra selects the camera or the album path.
        return new Intent(RuntimeEnvironment.getApplication(), ImageLoaderActvity.class)
                .putExtra(ImageLoaderActvity.EXTRA_LOAD_IMAGE_TYPE, type);
    }

    /** Runs the crop screen the loader started, turns and crops, and hands its result back to the loader. */
    private static String turnCropAndReturn(ImageLoaderActvity loader, Uri expectedInput) {
        // The most recent started-for-result intent must be the crop request.
        ShadowActivity.IntentForResult cropRequest = shadowOf(loader).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        assertEquals(expectedInput, cropRequest.intent.getParcelableExtra(ImageCropActivity.EXTRA_INPUT_FILE_PATH));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropRequest.intent).setup().get();
        ImageCropView cropView = crop.findViewById(R.id.activity_image_crop_cropview);
        // The crop view gets its bitmap asynchronously, so the test waits for it. It then gives
        // the looper 600 ms more before pressing buttons, and again after rotating.
        TestSupport.waitFor(() -> cropView.getBitmap() != null);
        TestSupport.idle(600);
        crop.findViewById(R.id.activity_image_crop_btn_rotate).performClick();
        TestSupport.idle(600);
        crop.findViewById(R.id.activity_image_crop_btn_crop).performClick();
        // The crop screen finishes once it is done writing, so finishing is the signal to read its
        // result.
        TestSupport.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // Hands the crop result to the loader's onActivityResult by matching the original request
        // intent.
        shadowOf(loader).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(loader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loader).getResultCode());
        String path = shadowOf(loader).getResultIntent().getStringExtra(ImageLoaderActvity.EXTRA_RESULT_IMAGE_PATH);
        // The path the loader returns must be the very file the crop screen was told to write.
        assertEquals(Uri.fromFile(new File(path)), cropRequest.intent.getParcelableExtra(ImageCropActivity.EXTRA_OUTPUT_FILE_PATH));
        return path;
    }

    /** The turned crop keeps the middle of the picture: red at the top, blue at the bottom, the green frame cut away. */
    private static void assertTurnedAndCropped(String path) {
        Bitmap cropped = BitmapFactory.decodeFile(path);
        int w = cropped.getWidth(), h = cropped.getHeight();
        assertTrue(w < 300 && h < 400);
        assertEquals(Color.RED, cropped.getPixel(w / 2, 2));
        assertEquals(Color.BLUE, cropped.getPixel(w / 2, h - 3));
        // Neither corner is green, so the frame was cut away.
        assertNotEquals(Color.GREEN, cropped.getPixel(0, 0));
        assertNotEquals(Color.GREEN, cropped.getPixel(cropped.getWidth() - 1, cropped.getHeight() - 1));
    }

    @Test
    public void photoFromTheCameraIsTurnedCroppedAndReturnedAfterTheLoaderWasRecreated() throws Exception {
        // setup runs create, start and resume, so the loader has already launched the camera
        // intent.
        ActivityController<ImageLoaderActvity> first = Robolectric.buildActivity(ImageLoaderActvity.class, loaderIntent(ImageLoaderActvity.LOAD_IMAGE_FROM_CAMERA)).setup();
        ShadowActivity.IntentForResult capture = shadowOf(first.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The test writes the picture where a camera would, at the URI the loader asked for.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(context.getContentResolver().openOutputStream(output));

        Bundle state = new Bundle();
        // Saves state and destroys the loader, as Android may do while the camera is in front.
        first.saveInstanceState(state).pause().stop().destroy();
        ImageLoaderActvity loader = Robolectric.buildActivity(ImageLoaderActvity.class, loaderIntent(ImageLoaderActvity.LOAD_IMAGE_FROM_CAMERA))
                .setup(state).get();
        // The restored loader must not launch the camera a second time.
        assertEquals(null, shadowOf(loader).getNextStartedActivityForResult());
        // Delivers the camera result with the saved request code and no data intent.
        shadowOf(loader).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);

        File photo = null;
        // Takes a non-empty file in files/camera, where the last one listed wins. A missing
        // directory makes listFiles return null and the test fail.
        for (File file : new File(context.getFilesDir(), "camera").listFiles()) {
            photo = file.length() > 0 ? file : photo;
        }
        // The crop request's input must be the captured photo.
        assertTurnedAndCropped(turnCropAndReturn(loader, Uri.fromFile(photo)));
    }

    @Test
    public void cancelledPickerClosesTheLoaderWithoutResult() {
        ImageLoaderActvity loader = Robolectric.buildActivity(ImageLoaderActvity.class, loaderIntent(ImageLoaderActvity.LOAD_IMAGE_FROM_ALBUM)).setup().get();
        // Answers the picker request with RESULT_CANCELED and no data.
        shadowOf(loader).receiveResult(shadowOf(loader).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(loader.isFinishing());
        // The loader passes the cancellation on as its own result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(loader).getResultCode());
    }
}
