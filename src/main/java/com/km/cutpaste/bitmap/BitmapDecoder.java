/*
 * Loads bitmaps from files, content Uris or URLs, scaling them down while decoding and turning
 * them upright from their EXIF orientation. loadBitmap and getBitmap both decode twice: a
 * bounds-only pass fills outWidth/outHeight, a sample size is computed from those sizes and the
 * target size, and a second pass decodes the reduced bitmap. loadBitmap uses
 * computeSampleSizeWithOrientation and then rotateImage. getBitmap uses computeSampleSize and
 * rotates inline. Failures are logged to Logcat and Crashlytics and usually yield null or the
 * unrotated input instead of an exception. The class holds no state, so its static methods can be
 * called in any order.
 */
package com.km.cutpaste.bitmap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.utimity.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapDecoder {

    private static final String TAG = "a";

    public static Bitmap loadBitmap(Context mContext,
                                    int bitmapDefaultWidth,
                                    int bitmapDefaultHeight,
                                    boolean isContentUri, Uri bitmapUri, String path) {
        Bitmap bitmap;

        // When no path is given, a content Uri is resolved through its MediaStore DATA column; if
        // the cursor has no rows, path stays null. Any other Uri is treated as a file Uri and its
        // path component is used.
        if (path == null) {
            if (isContentUri) {
                String[] p = {MediaStore.Images.Media.DATA};
                Cursor cursor = mContext.getContentResolver().query(bitmapUri, p, null, null, null);

                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(p[0]));
                }
                cursor.close();
            } else {
                path = bitmapUri.getPath();
            }
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This is a bounds-only decode, so it returns no pixels and only fills bounds.outWidth and
        // bounds.outHeight for the sample-size step.
        BitmapFactory.decodeFile(path, bounds);

        // 0 matches none of the ROTATE constants, so a file whose EXIF cannot be read is sized as
        // if unrotated.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            Log.v(TAG, "getBitmapFromUri error", e);
            Crashlytics.logException(e);
        }

        bounds.inSampleSize = computeSampleSizeWithOrientation(bounds, bitmapDefaultWidth, bitmapDefaultHeight, orientation);
        bounds.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, bounds);

        // The EXIF orientation is read again here; the value read above is used only to pick the
        // sample size.
        bitmap = rotateImage(bitmap, path);

        return bitmap;
    }

    /**
     * Callers must stop using src after a rotation, because it is recycled once the rotated copy
     * exists. Flip and transpose orientations match none of the branches and come back unrotated.
     * Any exception returns src as it was.
     */
    public static Bitmap rotateImage(Bitmap src, String absoluteImagePath) {
        try {
            ExifInterface exif = new ExifInterface(absoluteImagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            float rotationAngle = 0f;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90f;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180f;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270f;
            }


            if (rotationAngle != 0f) {
                matrix.postRotate(rotationAngle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                src.recycle();

                return rotatedBitmap;
            } else {
                return src;
            }
        } catch (Exception e) {
            Log.v(TAG, "rotateImage Error", e);
            Crashlytics.logException(e);

            return src;
        }
    }

    /**
     * Compares the decoded size in options with the target size, swapping the target sides for 90
     * and 270 degree images, and takes the smaller of the two rounded ratios. The result is then
     * stepped down: values above 2 become the largest power of two below them. For example, a
     * 3000x4000 image (outWidth x outHeight) at 90 degrees with a 1000x800 target gives
     * round(4000/1000)=4 and round(3000/800)=4, so the minimum is 4, and that steps down to 2.
     */
    public static int computeSampleSizeWithOrientation(BitmapFactory.Options options, int width, int height, int orientation) {
        final int height1 = options.outHeight;
        final int width1 = options.outWidth;
        int inSampleSize = 1;

        // A rotated image is compared against the swapped target size
        if ((height1 > width || width1 > height) && (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)) {

            final int heightRatio = Math.round((float) height1 / (float) width);
            final int widthRatio = Math.round((float) width1 / (float) height);

            // A result of 0 is possible when one side is under half its target. BitmapFactory
            // treats values below 1 as 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        } else if (height1 > height || width1 > width) {

            final int heightRatio = Math.round((float) height1 / (float) height);
            final int widthRatio = Math.round((float) width1 / (float) width);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        if (inSampleSize > 16) {
            inSampleSize = 16;
        } else if (inSampleSize > 8) {
            inSampleSize = 8;
        } else if (inSampleSize > 4) {
            inSampleSize = 4;
        } else if (inSampleSize > 2) {
            inSampleSize = 2;
        }

        return inSampleSize;
    }


    /**
     * ScaleToFit.CENTER keeps the aspect ratio and centres the image, and the new ARGB_8888 bitmap
     * starts transparent, so the unfilled bands stay transparent. For example, 400x200 into
     * 100x100 scales by 0.25 to 100x50, drawn from y=25 to y=75.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int desiredWidth, int desiredHeight) {
        RectF src = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        RectF dest = new RectF(0, 0, desiredWidth, desiredHeight);

        Matrix mat = new Matrix();
        mat.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
        Bitmap dst = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(bm, mat, null);

        return dst;
    }

    /**
     * Gets the image from sdcard.
     *
     * @return the image from sdcard
     */
    public static Bitmap getImageFromSdCard(String path) {

        // Returns null when the file is missing or cannot be read. The full decode uses default
        // options, so the image is not sampled down.
        Bitmap output = null;
        FileInputStream fs = null;

        try {

            // Decode image size only
            fs = new FileInputStream(path);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fs, null, o);

            // Decode the full image from a new stream
            fs.close();
            // The bounds pass consumed the stream, so a fresh stream is needed for the full
            // decode.
            fs = new FileInputStream(path);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            output = BitmapFactory.decodeStream(fs, null, newOpts);

        } catch (FileNotFoundException e) {
            Log.v(TAG, "getImageFromSDCard FileNotFoundException", e);
            Crashlytics.logException(e);
        } catch (IOException e) {
            Log.v(TAG, "getImageFromSDCard IOException", e);
            Crashlytics.logException(e);
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                Log.v(TAG, "getImageFromSDCard IOException", e);
                Crashlytics.logException(e);
            }
        }
        return output;
    }


    /**
     * Orientation comes from the file's EXIF, and the pixels are read through the content resolver
     * from a file Uri built from the same path. Returns null on a missing file or
     * OutOfMemoryError.
     */
    public static Bitmap getBitmap(Context context, String path,
                                   int desiredWidth, int desiredHeight) {

        Uri u = getUriFromPath(path);
        InputStream in = null;
        Bitmap bmp = null;
        Matrix m = new Matrix();

        int rotationAngle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }
        } catch (Exception e) {
            Log.v(TAG, "Error on getBitmap", e);
            Crashlytics.logException(e);
        }

        // With an angle of 0 this matrix is never used, because createBitmap below runs only for
        // non-zero angles.
        m.postRotate(rotationAngle);

        try {
            in = context.getContentResolver().openInputStream(u);

            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // In bounds-only mode decodeStream returns null, so bmp is still null after this call
            // and only o's out sizes are filled.
            bmp = BitmapFactory.decodeStream(in, null, o);

            ImageUtils.closeSilently(in);
            in = context.getContentResolver().openInputStream(u);

            // Find the scale value and enlarge it by half
            int scale = computeSampleSize(o, desiredWidth, desiredHeight);
            // The truncating cast means 4 becomes 6, while 1 stays 1 (1.5 truncates to 1).
            o.inSampleSize = (int) (scale * 1.5f);
            // Decode with inSampleSize
            o.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeStream(in, null, o);
            if (rotationAngle != 0) {
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                        bmp.getHeight(), m, true);
            }

        } catch (FileNotFoundException e) {
            Log.v(TAG, "getBitmap FileNotFoundException", e);
            Crashlytics.logException(e);
            bmp = null;
        } catch (OutOfMemoryError e) {
            Log.v(TAG, "getBitmap OutOfMemoryError", e);
            Crashlytics.logException(e);
            // bmp may already hold the decoded, unrotated bitmap if the rotation copy ran out of
            // memory, so it is recycled before null is returned.
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
            System.gc();

        } finally {
            ImageUtils.closeSilently(in);
        }
        return bmp;
    }

    private static Uri getUriFromPath(String src) {
        File f = new File(src);
        Uri u = Uri.fromFile(f);
        return u;
    }

    /**
     * For a landscape source the height is compared with height; otherwise the width is compared
     * with width. The factor is then raised until the sampled pixel count is at most twice
     * width*height. For example, 4000x3000 with a 1000x800 target gives round(3000/800)=4;
     * 12,000,000/16=750,000 is under the 1,600,000 cap, so the result is 4.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int width, int height) {
        final int height1 = options.outHeight;
        final int width1 = options.outWidth;
        int inSampleSize = 1;

        if (height1 > height || width1 > width) {

            // Calculate ratios of height and width to requested height and width
            int w = 0;
            if (width1 > height1) {
                w = height;
                inSampleSize = Math.round((float) height1 / (float) w);
            } else {
                w = width;
                inSampleSize = Math.round((float) width1 / (float) w);
            }

            float totalPixels = width1 * height1;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = width * height * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }


    /**
     * Returns null when the URL is malformed or the connection fails, because
     * MalformedURLException is an IOException. It also returns null when the response is not a
     * decodable image.
     */
    public static Bitmap downloadBitmap(String url) {

        try {
            URL bitmapUrl = new URL(url);

            java.net.HttpURLConnection connection =
                    (java.net.HttpURLConnection) bitmapUrl.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    ImageUtils.closeSilently(input);
                }
            } finally {
                // The inner finally closes the stream before this one disconnects, on both success
                // and failure.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }
}
