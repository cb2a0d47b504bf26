package com.miratia.drawingboard.library.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Image files under the app data directory, decoding, and pixel operations of the brushes.
 */
public class ImageUtil {

    /**
     * Directories, under the data directory, of the custom brush tips.
     */
    public static final String FILE_PATH_BRUSH_PENCIL = "brush_pencil";
    public static final String FILE_PATH_BRUSH_PAINT = "brush_paint";

    private static final String IMAGE_EXTENSION = ".png";

    private static final AtomicInteger sFileCounter = new AtomicInteger();

    /**
     * A file in dir under the data directory; dir is created when missing. A null name gives a
     * new file name.
     */
    public static File getImageFile(Context context, String dir, String name) {
        return getImageFile(context, dir, "", name);
    }

    /**
     * As getImageFile(context, dir, name), with the file name starting with prefix.
     */
    public static File getImageFile(Context context, String dir, String prefix, String name) {
        File directory = new File(StorageUtil.getDataDirectory(context), dir);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }

        if (prefix == null) {
            prefix = "";
        }

        if (name == null) {
            File file;
            do {
                file = new File(directory, prefix + System.currentTimeMillis() + "_" + sFileCounter.incrementAndGet() + IMAGE_EXTENSION);
            } while (file.exists());
            return file;
        }

        if (name.lastIndexOf('.') <= 0) {
            name = name + IMAGE_EXTENSION;
        }
        return new File(directory, prefix + name);
    }

    /**
     * Writes the bitmap as a PNG into dir and returns its path, or null when it could not be
     * written.
     */
    public static String saveImage(Context context, Bitmap bitmap, String dir, String name) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        File file = getImageFile(context, dir, name);
        FileOutputStream out = null;
        boolean isWritten = false;
        try {
            out = new FileOutputStream(file);
            isWritten = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    isWritten = false;
                }
            }
        }

        if (!isWritten) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Deletes every file in dir under the data directory.
     */
    public static void removeImageFiles(Context context, String dir) {
        File directory = new File(StorageUtil.getDataDirectory(context), dir);
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Decodes a file or content uri, subsampled to about the requested size and turned upright
     * by its EXIF orientation.
     */
    public static Bitmap decodeImage(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) throws IOException {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            in.close();
        }

        Matrix matrix = new Matrix();
        boolean isSwapped = false;
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                isSwapped = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                isSwapped = true;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                isSwapped = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                isSwapped = true;
                break;
            default:
                break;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        // the stored image is sideways when it is to be turned a quarter
        options.inSampleSize = isSwapped
                ? calculateInSampleSize(options, reqHeight, reqWidth)
                : calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap bitmap;
        in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        if (bitmap == null || matrix.isIdentity()) {
            return bitmap;
        }

        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    /**
     * Decodes a drawable resource, subsampled to about the requested size. A resource that is not
     * a bitmap (a vector or shape) is drawn at the requested size instead.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null) {
                return bitmap;
            }
        }

        Drawable drawable = ResourcesCompat.getDrawable(res, resId, null);
        return drawableToBitmap(drawable, reqWidth, reqHeight);
    }

    /**
     * Draws a vector (or any) drawable resource into a new bitmap of the given size.
     */
    public static Bitmap getVectorBitmap(Context context, int resId, int width, int height) {
        return drawableToBitmap(AppCompatResources.getDrawable(context, resId), width, height);
    }

    public static Drawable getVectorDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (width <= 0) {
            width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        }
        if (height <= 0) {
            height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Flood fill from (x, y) over the pixels whose colour is within tolerance (0..100) of the
     * colour at (x, y); each channel may differ by up to tolerance percent of 255.
     * Without isMask the region is painted with color in place, and the bitmap is returned.
     * With isMask the bitmap is left as it is and a new mask is returned: color on the region,
     * transparent elsewhere, cut to the region's bounds when isCrop is set.
     * outBounds, when given, receives the region's bounds (empty when nothing was filled).
     * Returns null when (x, y) is outside the bitmap.
     */
    public static Bitmap fillColor(Context context, Bitmap bitmap, int x, int y, int color, Rect outBounds,
                                   boolean isMask, boolean isCrop, double tolerance) {
        if (outBounds != null) {
            outBounds.setEmpty();
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return null;
        }

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        final int target = pixels[y * width + x];
        final int limit = (int) Math.round(Math.max(0, Math.min(100, tolerance)) * 255 / 100);
        final boolean[] filled = new boolean[width * height];

        int minX = x, maxX = x, minY = y, maxY = y;

        // scanline fill: each seed fills its whole run, then seeds the rows above and below
        int[] stack = new int[64];
        int top = 0;
        stack[top++] = y * width + x;
        while (top > 0) {
            int seed = stack[--top];
            int sy = seed / width;
            int sx = seed % width;
            if (filled[seed] || !isSimilar(pixels[seed], target, limit)) {
                continue;
            }

            int left = sx;
            while (left > 0 && !filled[sy * width + left - 1] && isSimilar(pixels[sy * width + left - 1], target, limit)) {
                left--;
            }
            int right = sx;
            while (right < width - 1 && !filled[sy * width + right + 1] && isSimilar(pixels[sy * width + right + 1], target, limit)) {
                right++;
            }

            for (int i = left; i <= right; i++) {
                filled[sy * width + i] = true;
            }
            if (left < minX) minX = left;
            if (right > maxX) maxX = right;
            if (sy < minY) minY = sy;
            if (sy > maxY) maxY = sy;

            for (int dy = -1; dy <= 1; dy += 2) {
                int ny = sy + dy;
                if (ny < 0 || ny >= height) {
                    continue;
                }
                boolean inRun = false;
                for (int i = left; i <= right; i++) {
                    int index = ny * width + i;
                    boolean isCandidate = !filled[index] && isSimilar(pixels[index], target, limit);
                    if (isCandidate && !inRun) {
                        if (top == stack.length) {
                            int[] grown = new int[stack.length * 2];
                            System.arraycopy(stack, 0, grown, 0, stack.length);
                            stack = grown;
                        }
                        stack[top++] = index;
                    }
                    inRun = isCandidate;
                }
            }
        }

        if (outBounds != null) {
            outBounds.set(minX, minY, maxX + 1, maxY + 1);
        }

        if (isMask) {
            int left = isCrop ? minX : 0;
            int topY = isCrop ? minY : 0;
            int maskWidth = isCrop ? maxX - minX + 1 : width;
            int maskHeight = isCrop ? maxY - minY + 1 : height;
            int[] maskPixels = new int[maskWidth * maskHeight];
            for (int j = 0; j < maskHeight; j++) {
                for (int i = 0; i < maskWidth; i++) {
                    if (filled[(j + topY) * width + (i + left)]) {
                        maskPixels[j * maskWidth + i] = color;
                    }
                }
            }
            Bitmap mask = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            mask.setPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
            return mask;
        }

        for (int j = minY; j <= maxY; j++) {
            for (int i = minX; i <= maxX; i++) {
                if (filled[j * width + i]) {
                    pixels[j * width + i] = color;
                }
            }
        }
        int offset = minY * width + minX;
        bitmap.setPixels(pixels, offset, width, minX, minY, maxX - minX + 1, maxY - minY + 1);
        return bitmap;
    }

    private static boolean isSimilar(int color, int target, int limit) {
        if (color == target) {
            return true;
        }
        if (limit <= 0) {
            return false;
        }
        return Math.abs(((color >>> 24) & 0xFF) - ((target >>> 24) & 0xFF)) <= limit
                && Math.abs(((color >> 16) & 0xFF) - ((target >> 16) & 0xFF)) <= limit
                && Math.abs(((color >> 8) & 0xFF) - ((target >> 8) & 0xFF)) <= limit
                && Math.abs((color & 0xFF) - (target & 0xFF)) <= limit;
    }

    /**
     * Writes src into dst as square blocks of blockSize, each the average colour of that block of
     * src. src and dst may be the same bitmap.
     */
    public static void mosaic(Bitmap src, Bitmap dst, int blockSize) {
        if (src == null || dst == null || src.isRecycled() || dst.isRecycled()) {
            return;
        }

        final int width = Math.min(src.getWidth(), dst.getWidth());
        final int height = Math.min(src.getHeight(), dst.getHeight());
        if (width <= 0 || height <= 0) {
            return;
        }
        if (blockSize < 1) {
            blockSize = 1;
        }

        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int by = 0; by < height; by += blockSize) {
            int bottom = Math.min(by + blockSize, height);
            for (int bx = 0; bx < width; bx += blockSize) {
                int right = Math.min(bx + blockSize, width);

                // colour channels are weighted by alpha, so transparent pixels do not darken
                long sumA = 0, sumR = 0, sumG = 0, sumB = 0;
                for (int j = by; j < bottom; j++) {
                    for (int i = bx; i < right; i++) {
                        int c = pixels[j * width + i];
                        int a = (c >>> 24) & 0xFF;
                        sumA += a;
                        sumR += (long) ((c >> 16) & 0xFF) * a;
                        sumG += (long) ((c >> 8) & 0xFF) * a;
                        sumB += (long) (c & 0xFF) * a;
                    }
                }
                int count = (bottom - by) * (right - bx);
                int average = 0;
                if (sumA > 0) {
                    int a = (int) (sumA / count);
                    int r = (int) (sumR / sumA);
                    int g = (int) (sumG / sumA);
                    int b = (int) (sumB / sumA);
                    average = (a << 24) | (r << 16) | (g << 8) | b;
                }
                for (int j = by; j < bottom; j++) {
                    for (int i = bx; i < right; i++) {
                        pixels[j * width + i] = average;
                    }
                }
            }
        }

        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Keeps the stamp's pixels only as far as the mask is opaque, the mask stretched over the
     * stamp. The stamp is changed in place.
     */
    public static void makeSmudgeStamp(Bitmap mask, Bitmap stamp) {
        if (mask == null || stamp == null || mask.isRecycled() || stamp.isRecycled() || !stamp.isMutable()) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(stamp).drawBitmap(mask, null, new Rect(0, 0, stamp.getWidth(), stamp.getHeight()), paint);
    }

    /**
     * Lays the stamp over dst with its top-left at (left, top), at percent (0..100) opacity.
     */
    public static void blendForSmudge(Bitmap stamp, Bitmap dst, int left, int top, int percent) {
        if (stamp == null || dst == null || stamp.isRecycled() || dst.isRecycled()) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.max(0, Math.min(100, percent)) * 255 / 100);
        new Canvas(dst).drawBitmap(stamp, left, top, paint);
    }

    /**
     * Replaces the pixels of maskDst by the pixels of src at offset (left, top), kept only as far
     * as maskDst is opaque.
     */
    public static void copy(Bitmap src, Bitmap maskDst, int left, int top) {
        if (src == null || maskDst == null || src.isRecycled() || maskDst.isRecycled()) {
            return;
        }
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        new Canvas(maskDst).drawBitmap(src, -left, -top, paint);
    }

    /**
     * A new bitmap: the given one turned by degree, then mirrored as asked.
     */
    public static Bitmap rotateAndFlipBitmapInt(Bitmap bitmap, int degree, boolean isFlipHorizontal, boolean isFlipVertical) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        matrix.postScale(isFlipHorizontal ? -1 : 1, isFlipVertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * True when there is no bitmap or every pixel is fully transparent.
     */
    public static boolean isEmptyBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return true;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int[] row = new int[width];
        for (int j = 0; j < height; j++) {
            bitmap.getPixels(row, 0, width, 0, j, width, 1);
            for (int c : row) {
                if ((c >>> 24) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
