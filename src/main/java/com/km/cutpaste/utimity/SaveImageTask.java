/*
 * Saves a bitmap as a JPEG in the background while a progress dialog shows, then reports the
 * result by toast and listener. onPreExecute builds the dialog on the UI thread, doInBackground
 * runs saveBitmap, and onPostExecute reads the saved flag and savedFile that saveBitmap set. For
 * users without a purchase, saveBitmap also writes an unwatermarked copy to the creations folder
 * and may watermark the main file. The main file is then registered with MediaStore and its path
 * recorded. The bitmap is recycled after saving, so callers must not draw it afterwards.
 */
package com.km.cutpaste.utimity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.CustomProvider;
import com.km.cutpaste.utim.R;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "o";

    private File savedFile;
    private Bitmap bitmap;
    private Context context;
    /**
     * Despite its name, this flag only decides whether transparent borders are trimmed;
     * watermarking depends on purchase state and a preference.
     */
    private Boolean applyWatermark = true;
    private OnImageSavedListener listener;
    private ProgressDialogHelper progressDialog;
    private boolean saved;

    public SaveImageTask(Context context, Bitmap bitmap, Boolean applyWatermark, OnImageSavedListener listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = listener;
        this.applyWatermark = applyWatermark;
    }

    @Override
    protected void onPreExecute() {
        // The context is cast to Activity, so the task must be constructed with an Activity
        // context.
        progressDialog = new ProgressDialogHelper((Activity) context);
        progressDialog.setMessage(context.getString(R.string.save_progress_msg));
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null bitmap leaves saved false, so onPostExecute shows the failure toast.
        if (bitmap != null)
            saved = saveBitmap(applyWatermark);
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (saved) {
            if (listener != null)
                listener.onFileSaved(savedFile);
            Toast.makeText(context, R.string.msg_saved, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
        }

        super.onPostExecute(result);
    }

    /**
     * Second-resolution timestamp of fourteen digits plus .jpg; two calls within the same second
     * return the same name.
     */
    public static String generateFileName() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(date);
        dateStr += ".jpg";
        return dateStr;
    }

    private boolean saveBitmap(Boolean applyWatermark) {
        if (applyWatermark)
            bitmap = ImageUtils.trimTransparent(bitmap);
        File imageOutputDir = ImageUtils.getSaveDirectory(context);
        if (!imageOutputDir.exists()) {
            imageOutputDir.mkdirs();
        }
        boolean savedSuc = false;

        String generatedFileName = generateFileName();

        savedFile = new File(imageOutputDir, generatedFileName);

        // Failures writing the creations copy are only logged and do not affect the returned
        // result.
        try {
            if (!InAppPurchaseHelper.hasPurchased(context)) {
                File creationDir = new File(EditorConfig.viewCreationDir);
                if (!creationDir.exists()) {
                    creationDir.mkdirs();
                }
                File savedCreationsFile = new File(creationDir, generatedFileName);
                FileOutputStream fileOutputStream = new FileOutputStream(savedCreationsFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "Saving failed ", e);
            Crashlytics.logException(e);
        }

        try {
            // Runs after the creations copy is written, so that copy never carries the watermark.
            if (!InAppPurchaseHelper.hasPurchased(context)) {
                if (PreferenceHelper.isWatermarkEnabled(context)) {
                    bitmap = addWatermark(context, bitmap);
                }
            }
            FileOutputStream fileOutputStream = new FileOutputStream(savedFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            // Registers the file with MediaStore by path and last-modified time, then notifies
            // observers of the file's provider URI.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, savedFile.getPath());
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, savedFile.lastModified());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Uri updatedUri = CustomProvider.getUriForFile(savedFile);
            context.getContentResolver().notifyChange(updatedUri, null);

            PreferenceHelper.addCreationPath(context, savedFile.getAbsolutePath());

            savedSuc = true;
        } catch (Exception e) {
            Log.v(TAG, "Saving failed 2", e);
            Crashlytics.logException(e);
            savedSuc = false;
        }
        // Recycles whichever bitmap is held now: the caller's original unless trimming or
        // watermarking replaced it.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        return savedSuc;
    }

    public static Bitmap addWatermark(Context context, Bitmap source) {

        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_logo_new);
        // Draws into a new ARGB_8888 bitmap the size of the source; the source itself is neither
        // changed nor recycled.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (source != null)
            canvas.drawBitmap(source, 0, 0, null);

        float aspectRatio = watermark.getHeight() / (float) watermark.getWidth();

        // The logo is one eighth of the source width (integer division) and keeps its own aspect
        // ratio, placed 5 px left of the 7/8 mark and 8 px above the bottom. E.g. a 1000x800
        // source with a 200x100 logo gives logoW 125, logoH 62.5 and top-left (870, 729.5), so the
        // logo ends 5 px from the right edge.
        float logoW = source.getWidth() / 8;

        float logoH = aspectRatio * logoW;

        RectF logoTo = new RectF(0, 0, logoW, logoH);

        logoTo.offsetTo((source.getWidth() * 7 / 8) - 5, source.getHeight() - logoTo.height() - 8);

        if (watermark != null)
            canvas.drawBitmap(watermark, null, logoTo, null);

        if (watermark != null)
            watermark.recycle();

        return result;
    }

    public interface OnImageSavedListener {
        void onFileSaved(File file);
    }

}
