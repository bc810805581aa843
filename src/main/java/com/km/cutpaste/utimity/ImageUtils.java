/*
 * Static helpers that decode, rotate, mask, trim and outline bitmaps, plus a small usage counter
 * kept both in preferences and in a text file, a.txt, under the editor output directory. The two
 * file decoders read the image bounds first, then the EXIF orientation, then choose a power-of-two
 * sample size before a second decode, so each of them opens the file twice. writeData,
 * updateRewardPoints, readData, resetWeeklyUsage and hasFreeUserCredit share that file: writes
 * replace its whole content, reads join its lines, and its modification time drives the weekly
 * reset. Failures are mostly logged and absorbed, and the method then returns its input, null or
 * false.
 */
package com.km.cutpaste.utimity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;
import com.km.userdata.UserData;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class ImageUtils {
    private static final String TAG = "u";

    /**
     * The private constructor prevents instances; every member is static.
     */
    private ImageUtils() {
    }

    /**
     * Perform given closeable.close() operation without any Exception.
     * <p/>
     * Closeable can be Cursor, Stream etc
     */
    public static void closeSilently(Closeable closeable) {

        // A null argument is a no-op, so callers can pass streams that may never have been opened.
        if (closeable == null) {
            return;
        }
        // Catching Throwable means that even an Error from close is logged and reported rather
        // than thrown to the caller.
        try {
            closeable.close();
        } catch (Throwable e) {
            Log.v(TAG, "Error on closeSilently", e);
            Crashlytics.logException(e);
        }


    }

    /**
     * Returns a bitmap whose sides are both at least the smaller requested side, unless the source
     * is already smaller, turned upright from EXIF. If the file is missing, the
     * FileNotFoundException comes from the first stream before any decoding.
     */
    public static Bitmap decodeScaledBitmap(String filePath, int reqWidth, int reqHeight) throws FileNotFoundException {
        File file = new File(filePath);
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(file);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeSilently(boundsStream);
        }
        // rotate stays 0 when the EXIF data can't be read, and the image is then returned as it is
        // stored.
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag reads as normal. Flip orientations are not matched and leave
            // rotate at 0.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
            Log.v("KM", "Angle =" + rotate);
        } catch (IOException e) {
            Log.v(TAG, "Error on decodeUri", e);
            Crashlytics.logException(e);
        }
        // The smaller of the two requested sides becomes the single target for both image
        // dimensions.
        if (reqWidth >= reqHeight) {
            reqWidth = reqHeight;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // Halving stops as soon as either side would fall below the target. Example: for a
        // 4000x3000 image with target 1080, one halving gives 2000x1500 with sample 2; the next
        // would give 1000, which is below 1080, so inSampleSize stays 2.
        while (true) {
            if (width / 2 < reqWidth)
                break;
            if (height / 2 < reqWidth)
                break;
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        // A second stream is needed because the bounds pass has already consumed and closed the
        // first one.
        FileInputStream pixelStream = new FileInputStream(file);
        try {
            bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
        } finally {
            closeSilently(pixelStream);
        }
        if (rotate != 0) {
// Getting width & height of the given image.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix mtx = new Matrix();
            mtx.postRotate(rotate);
// Rotating Bitmap
            Bitmap rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
            // The unrotated decode is recycled, so only the returned bitmap is usable.
            bitmap.recycle();
            return rotatedBMP;
        }
        return bitmap;
    }

    /**
     * Opens the system app-details settings screen for this app's own package name.
     */
    public static void openAppSettings(final Activity context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the settings screen start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public static int dpToPx(final Context context, final float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example:
        // 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The output is larger by border on every side. The stroke is centred on a rectangle inset by
     * border/2, so it fills the outer band, and the original is drawn over the middle. Example:
     * with border 10, a 100x50 input gives a 120x70 frame with the rectangle inset by 5. The input
     * bitmap is recycled.
     */
    public static Bitmap addStrokeBorder(Bitmap bitmap, int border, int color) {
        Bitmap frame = Bitmap.createBitmap(bitmap.getWidth() + border * 2,
                bitmap.getHeight() + border * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint();
        paint.setColor(color);
// Stroke Width
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setAntiAlias(true);
        canvas.drawRect(new Rect(border / 2, border / 2, canvas.getWidth() - border / 2, canvas.getHeight() - border / 2), paint);
        canvas.drawBitmap(bitmap, border, border, null);
        bitmap.recycle();
        return frame;
    }

    /**
     * Crops to the bounds reported by the native call, whose result holds left, right, top and
     * bottom at indices 0, 1, 2 and 3. A non-positive width or height, or any exception, returns
     * the input unchanged. On success the input isn't recycled, so the caller still owns it.
     */
    public static Bitmap trimTransparent(Bitmap bitmap) {
        try {
            // Copies every pixel into an int array, which costs width*height ints of extra memory.
            int[] listPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(listPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int x1, y1, x2, y2;
            int dimention[] = AutoBgRemoverNdkClass.CropTransparentArea(listPixels, bitmap.getWidth(), bitmap.getHeight());
            x1 = dimention[0];
            y1 = dimention[2];
            x2 = dimention[1];
            y2 = dimention[3];
            int w = x2 - x1;
            int h = y2 - y1;
            if (w > 0 && h > 0)
                return Bitmap.createBitmap(bitmap, x1, y1, w, h);
            else return bitmap;
        } catch (Exception ex) {
            Log.v(TAG, "Error on trimBG", ex);
            Crashlytics.logException(ex);
            return bitmap;
        }
    }

    /**
     * Draws the source, then draws a blurred version of the mask with DST_IN, so source pixels
     * survive only where the mask has alpha, scaled by that alpha. Both are drawn at the origin
     * without scaling onto a width by height canvas. The caller's mask is not recycled; only the
     * derived copy is.
     */
    public static Bitmap applyMask(Bitmap source, Bitmap mask, int width, int height) {
        Bitmap local;

        local = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Softens the mask edge, so the cut-out fades instead of ending sharply.
        Bitmap mask_bmp = createOuterNeonEffect(mask);
        Paint sourcePaint = new Paint();
        sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Paint noPaint = new Paint();
        noPaint.setStyle(Paint.Style.FILL);
        noPaint.setColor(Color.argb(255, 255, 0, 255));
        noPaint.setAlpha(255);
        Canvas canvas = new Canvas(local);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(mask_bmp, 0, 0, sourcePaint);
// if the bitmap has already recycled do not recycle it again else it will crash
        if (mask_bmp != null && !mask_bmp.isRecycled()) {
            mask_bmp.recycle();
            System.gc();
        }
        return local;
    }

    /**
     * Returns a bitmap the same size as the input, holding its alpha shape blurred with an 8-pixel
     * NORMAL blur and filled with paint1's opaque colour. Any blur that spreads past the input's
     * edges is clipped by the canvas size. The input is left untouched.
     */
    public static Bitmap createOuterNeonEffect(Bitmap orginalBitmap) {
        long t = System.currentTimeMillis();
        Bitmap bm = Bitmap.createBitmap(orginalBitmap.getWidth(), orginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bm);
// Clear canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
// Create blur mask filter
        final Paint paint = new Paint();
// 1- Outer Neon Effect
        paint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
// Extract the alpha from the source bitmap
        int[] offsetXY = new int[2];
        // offsetXY receives where the extracted alpha must be drawn relative to the original,
        // because the blur grows the alpha map past the original bounds.
        Bitmap maskBlurBitmap = orginalBitmap.extractAlpha(paint, offsetXY);
// Draw the extracted alpha to the canvas
        final Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.argb(255, 255, 0, 255));
        canvas.drawBitmap(maskBlurBitmap, offsetXY[0], offsetXY[1], paint1);
// if the bitmap has already recycled do not recycle it again else it will crash
        if (maskBlurBitmap != null && !maskBlurBitmap.isRecycled()) {
            maskBlurBitmap.recycle();
            System.gc();
        }
        canvas.drawBitmap(bm, 0, 0, paint1);
        // Logs the elapsed time of the effect in milliseconds.
        Log.i("createOuterNeonEffect: ", "" + (System.currentTimeMillis() - t));
        return bm;
    }


    /**
     * Returns true only when every pixel equals 0, and also for a null bitmap. A pixel with zero
     * alpha but non-zero colour bits counts as not transparent. The scan goes column by column
     * with getPixel and stops at the first non-zero pixel.
     */
    public static boolean isTransparent(Bitmap preview_bmp) {
        if (preview_bmp != null) {
            for (int x = 0; x < preview_bmp.getWidth(); x++) {
                for (int y = 0; y < preview_bmp.getHeight(); y++) {
                    if (preview_bmp.getPixel(x, y) != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Decodes the same way as decodeScaledBitmap: it takes a sample size from the smaller
     * requested side, then applies the EXIF rotation and recycles the unrotated decode. It only
     * skips the angle log.
     */
    public static Bitmap decodeBitmapFile(String filePath, int reqWidth, int reqHeight) throws FileNotFoundException {
        File file = new File(filePath);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(file);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeSilently(boundsStream);
        }
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
        } catch (IOException e) {
            Log.v(TAG, "Error on decode bitmap", e);
            Crashlytics.logException(e);
        }
        if (reqWidth >= reqHeight) {
            reqWidth = reqHeight;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        while (true) {
            if (width / 2 < reqWidth)
                break;
            if (height / 2 < reqWidth)
                break;
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        FileInputStream pixelStream = new FileInputStream(file);
        try {
            bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
        } finally {
            closeSilently(pixelStream);
        }
        if (rotate != 0) {
// Getting width & height of the given image.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix mtx = new Matrix();
            mtx.postRotate(rotate);
// Rotating Bitmap
            Bitmap rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
            bitmap.recycle();
            return rotatedBMP;
        }
        return bitmap;
    }


    /**
     * Creates the output directory when it is absent, then replaces the content of a.txt with
     * str's bytes in the platform default charset. Failures are only logged.
     */
    public static void writeData(String str) {
        File f = new File(EditorConfig.outputDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        File gpxfile = new File(f, "a.txt");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(gpxfile);
            fos.write(str.toString().getBytes());
            fos.close();
        } catch (IOException ex) {
            Log.v(TAG, "Error on write data", ex);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Decrements the stored reward points by one and writes the new value into a.txt in the same
     * way writeData does. Nothing stops it going below zero: 0 becomes -1.
     */
    public static void updateRewardPoints(Context context) {
        int points = PreferenceHelper.getRewardPoints(context);
        points -= 1;
        String str = "" + points;
        PreferenceHelper.setRewardPoints(context, points);
        File f = new File(EditorConfig.outputDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        File gpxfile = new File(f, "a.txt");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(gpxfile);
            fos.write(str.toString().getBytes());
            fos.close();
        } catch (IOException ex) {
            Log.v(TAG, "Error on updateRewardPoints", ex);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Joins all lines without separators, so a file holding "12" and a newline reads as "12".
     * Returns an empty string when the file is absent and null on an IOException.
     */
    public static String readData() {
        try {
            String data = "";
            File readLogFile = new File(EditorConfig.outputDir, "a.txt");
            if (readLogFile.exists()) {
                FileInputStream fstream = new FileInputStream(readLogFile);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    data += strLine;
                }
                // Closing the outer DataInputStream closes the wrapped file stream as well.
                in.close();
            }
            return data;
        } catch (IOException e) {
            Log.v(TAG, "Error on readData", e);
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * When a.txt exists and was last modified more than seven days ago (604,800,000 ms), it zeroes
     * the file, the reward points and, if saved user data exists, its face copy counts and the
     * used points. Writing "0" refreshes the modification time, so the next reset comes at least a
     * week later. Without the file nothing happens.
     */
    public static void resetWeeklyUsage(Context context) {
        File readLogFile = new File(EditorConfig.outputDir, "a.txt");
        if (readLogFile.exists()) {
            long diff = System.currentTimeMillis() - readLogFile.lastModified();
            if (diff > 7L * 24 * 60 * 60 * 1000) {
                ImageUtils.writeData("0");
                PreferenceHelper.setRewardPoints(context, 0);
                UserData userData = (UserData) ObjectFileStore.readSerializableExternal(context, ObjectFileStore.faceSwapFile);
                if (userData != null) {
                    userData.setFaceCopyCount(0);
                    userData.setFaceCopyRealFreeCount(0);
                    PreferenceHelper.setUsedPoints(context, 0);
                    ObjectFileStore.saveSerializableExternal(context, userData, ObjectFileStore.faceSwapFile);
                }
            }
        }
    }

    /**
     * The free count comes from a.txt. It falls back to the stored AI-screen launch count when the
     * file content is null or empty, or when parsing fails. Example: file "3" with 5 reward points
     * gives true; file "5" with 5 gives false.
     */
    public static boolean hasFreeUserCredit(Context context) {
        int myAi = PreferenceHelper.getRewardPoints(context);
        int freeCount;
        try {
            String data = readData();
            if (data != null && !TextUtils.isEmpty(data)) {
                // parseInt throws on surrounding spaces or non-digit text; the catch below then
                // uses the fallback.
                freeCount = Integer.parseInt(data);
            } else {
                freeCount = PreferenceHelper.getAiScreenLaunchCount(context);
            }
        } catch (Exception e) {
            Log.v(TAG, "Error on getFreeUserCount", e);
            Crashlytics.logException(e);
            freeCount = PreferenceHelper.getAiScreenLaunchCount(context);
        }
        return freeCount < myAi;
    }

    /**
     * Whether the launch info left AI cut on for free users (AicutInfoLoader stores it through
     * PreferenceHelper.setAiCutEnabled). Until any launch info arrives it is on, as the home
     * screen's AI cut button is.
     */
    public static boolean isAiCutAvailable(Context context) {
        // Mode 0 is MODE_PRIVATE, and the preferences file is named after the app_name string.
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getBoolean("is_ai_cut_enable", true);
    }

    /**
     * A lookup of one fixed package id. When the package is absent, getPackageInfo throws; the
     * exception is logged and reported each time, and the method returns false.
     */
    public static Boolean isWhatsAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            Log.v(TAG, "Error on isWhatsAppInstalled", e);
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * The output keeps currentImage's size. The mask, scaled to that size, is drawn first and the
     * image over it, both shifted by stroke, so anything past the right and bottom edges is
     * clipped. The scaled mask is recycled after drawing.
     */
    public static Bitmap drawOutlinedBitmap(Context context, Bitmap currentImage, Bitmap mask, int stroke, int overlayColor) {
        Bitmap outlinedBitmap = Bitmap.createBitmap(currentImage.getWidth(), currentImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outlinedBitmap);
        Paint paint = new Paint();
        paint.setColor(overlayColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setAntiAlias(true);
        Bitmap strokeBitmap = BitmapDecoder.scaleBitmap(mask, currentImage.getWidth(), currentImage.getHeight());
        canvas.drawBitmap(strokeBitmap, stroke, stroke, null);
        canvas.drawBitmap(currentImage, stroke, stroke, null);
        strokeBitmap.recycle();
        return outlinedBitmap;
    }

    /**
     * Wraps the same native crop bounds used by trimTransparent in an ImageInfo. Width and height
     * are not checked and may be zero or negative. Returns null on any exception.
     */
    public static ImageInfo getImageInfo(Bitmap bitmap) {
        try {
            int[] listPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(listPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int x1, y1, x2, y2;
            int dimention[] = AutoBgRemoverNdkClass.CropTransparentArea(listPixels, bitmap.getWidth(), bitmap.getHeight());
            x1 = dimention[0];
            y1 = dimention[2];
            x2 = dimention[1];
            y2 = dimention[3];
            int w = x2 - x1;
            int h = y2 - y1;
            ImageInfo info = new ImageInfo();
            info.setLeft(x1);
            info.setRight(x2);
            info.setTop(y1);
            info.setBottom(y2);
            info.setWidth(w);
            info.setHeight(h);
            return info;
        } catch (Exception ex) {
            Log.v(TAG, "Error on getImageInfo", ex);
            Crashlytics.logException(ex);
            return null;
        }
    }

    /**
     * Uses the saved folder when it is set and exists as a directory; otherwise it uses public
     * Pictures. With no saved folder, it tries DCIM/Camera, then the DCIM subfolder with the most
     * entries. Nothing is created here.
     */
    public static File getSaveDirectory(Context context) {
        if (PreferenceHelper.getSaveFolderPath(context) != null) {
            final File dir = new File(PreferenceHelper.getSaveFolderPath(context));
            if (dir.exists() && dir.isDirectory()) return dir;
            else
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            final File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File camDir = new File(dcimDir, "Camera");
            if (camDir.exists() && camDir.isDirectory()) return camDir;
            File bestDir = null;
            // listFiles returns null when DCIM is missing or unreadable, and the search then falls
            // through to Pictures.
            File[] fList = dcimDir.listFiles();
            int maxF = 0;
            if (fList != null && fList.length > 0) {
                for (File file : fList) {
                    File[] children = file.listFiles();
                    // Because the comparison is strict, a tie keeps the folder listed first.
                    // ".thumbnails" and one other named folder are never chosen.
                    if (file.isDirectory() && children != null && children.length > maxF && !file.getName().equalsIgnoreCase(".thumbnails") && !file.getName().equalsIgnoreCase("Facebook")) {
                        bestDir = file;
                        maxF = children.length;
                    }
                }
            }
            if (bestDir != null) return bestDir;
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
    }

    /**
     * Returns a value from firstG to secondG, both inclusive. Example: 3 and 6 give nextInt(4),
     * which is 0 to 3, shifted to 3 to 6. If the span overflows int, for example from MIN_VALUE to
     * MAX_VALUE, the bound is non-positive and nextInt throws.
     */
    public static int randomInt(int firstG, int secondG) {
        if (firstG >= secondG) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random random = new Random();
        return random.nextInt((secondG - firstG) + 1) + firstG;
    }
}
