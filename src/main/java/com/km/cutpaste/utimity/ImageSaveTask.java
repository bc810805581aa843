/*
 * Saves an edited bitmap to storage off the UI thread, showing a blocking progress dialog and then
 * a toast with the outcome. onPreExecute opens the dialog on the UI thread, doInBackground runs
 * saveBitmap, and onPostExecute closes the dialog and passes the written file to the listener only
 * on success. The saved and savedFile fields carry the result from the background step to
 * onPostExecute. saveBitmap can trim and watermark the image, writes a PNG, registers it with the
 * media store and records its path through PreferenceHelper.
 */
package com.km.cutpaste.utimity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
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

public class ImageSaveTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = "n";
    private Context context;
    private Bitmap bitmap;
    private boolean saved;
    private ProgressDialogHelper progressHelper;
    private OnSavedListener listener;
    private File savedFile;
    /**
     * Unboxed in saveBitmap, so the constructor must not receive null here.
     */
    private Boolean shouldCrop = true;

    public interface OnSavedListener {
        void onSaved(File file);
    }

    public ImageSaveTask(Context context, Bitmap bitmap, Boolean shouldCrop, OnSavedListener listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = listener;
        this.shouldCrop = shouldCrop;
    }

    @Override
    protected void onPreExecute() {
        // The context is cast to Activity, so the task must be built with an Activity. The dialog
        // appears as soon as the helper is constructed.
        progressHelper = new ProgressDialogHelper((Activity) context);
        progressHelper.setMessage(context.getString(R.string.save_progress_msg));
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (bitmap != null) {
            // With a null bitmap nothing is written and saved stays false, so the failure toast is
            // shown.
            saved = saveBitmap(shouldCrop);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (progressHelper != null) progressHelper.dismiss();
        if (saved) {
            if (listener != null) listener.onSaved(savedFile);
            Toast.makeText(context, R.string.msg_saved, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(aVoid);
    }

    /**
     * The pattern gives fourteen digits of local time to the second, followed by .png. Two saves
     * in the same second get the same name, and the later write replaces the earlier file.
     */
    public static String generateFileName() {
        String m_DateFormate = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(m_DateFormate);
        String CurrentDateTime = sdf.format(new Date());
        String fileName = CurrentDateTime + ".png";
        return fileName;
    }


    private boolean saveBitmap(Boolean shouldCrop) {
        boolean saved = false;
        if (shouldCrop) {
            bitmap = ImageUtils.trimTransparent(bitmap);
        }

        if (PreferenceHelper.isWatermarkEnabled(context)) {
            bitmap = SaveImageTask.addWatermark(context, bitmap);
        }

        //Create output directory if does not exist
        File outputDir = ImageUtils.getSaveDirectory(context);
        if (!outputDir.exists()) outputDir.mkdirs();
        String fileName = ImageSaveTask.generateFileName();
        //Save to output directory
        savedFile = new File(outputDir, fileName);

        // The extra JPEG copy is best effort: a failure is only logged and does not change the
        // returned result.
        try {
            //Without a purchase, also keep a JPEG copy in the creations folder
            if (!InAppPurchaseHelper.hasPurchased(context)) {
                File createdDir = new File(EditorConfig.viewCreationDir);
                if (!createdDir.exists()) createdDir.mkdirs();
                File dest = new File(createdDir, fileName);
                FileOutputStream fos = new FileOutputStream(dest);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, "saving failed", ex);
            Crashlytics.logException(ex);
        }

        try {
            FileOutputStream fos = new FileOutputStream(savedFile);
            try {
                // PNG is lossless, so the quality argument has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            //Notify for new image added
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.ImageColumns.DATA, savedFile.getPath());
            image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, savedFile.lastModified());
            // If this step or a later one throws, the save counts as failed even though the PNG is
            // already on disk.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            Uri fileUri = CustomProvider.getUriForFile(savedFile);
            context.getContentResolver().notifyChange(fileUri, null);
            PreferenceHelper.addCreationPath(context, savedFile.getAbsolutePath());
            saved = true;
        } catch (Exception ex) {
            Log.v(TAG, "saving failed 2", ex);
            Crashlytics.logException(ex);
            saved = false;
        }

        if (bitmap != null) {
            // If neither trimming nor watermarking replaced it, this is the bitmap the constructor
            // received, so the caller must not draw it after the task runs.
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        return saved;
    }

}
