/*
 * Exports a sticker pack in the background. Each sticker image becomes a 512x512 WebP and the tray
 * image a 96x96 PNG in a folder named after the pack, and finally pack info is written as
 * contents.json. Every save overwrites the savedFile field, so the listener receives the tray
 * file. onPostExecute calls the listener even when writes failed, because save errors are only
 * logged.
 */
package com.km.cutpaste.utimity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.bean.PackInfo;
import com.km.cutpaste.cutstickers.utils.StickerPackHelper;
import com.km.cutpaste.memecreator.BitmapScaler;
import com.km.cutpaste.utim.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class SaveStickerTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "p";

    private OnStickerSavedListener listener;
    private Context context;
    private File savedFile;
    private ProgressDialogHelper progressDialog;
    private ArrayList<String> stickerPaths;
    private String packName;
    private String trayPath;

    public SaveStickerTask(Context context, OnStickerSavedListener listener, ArrayList<String> stickerPaths, String packName,
                           String trayPath) {
        this.context = context;
        this.listener = listener;
        this.stickerPaths = stickerPaths;
        this.packName = packName;
        this.trayPath = trayPath;
    }

    @Override
    protected void onPreExecute() {
        // The context is cast to Activity, so the task must be built with an Activity context.
        progressDialog = new ProgressDialogHelper((Activity) context);
        progressDialog.setMessage(context.getString(R.string.save_progress_msg));
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Stickers are written first in list order, so the index in each file name matches the
        // position in stickerPaths; the tray and contents.json follow.
        for (int i = 0; i < stickerPaths.size(); i++) {
            Bitmap result = BitmapDecoder.getImageFromSdCard(stickerPaths.get(i));
            result = BitmapScaler.scale(result, 512, 512, BitmapScaler.ScaleMode.FIT);
            saveStickerImage(result, i);
        }
        Bitmap result = BitmapDecoder.getImageFromSdCard(trayPath);
        result = BitmapScaler.scale(result, 96, 96, BitmapScaler.ScaleMode.FIT);
        saveTrayImage(result);

        exportPackInfo();
        return null;

    }

    /**
     * Builds the pack info and writes it to the contents file.
     */
    public static void exportPackInfo() {
        // IOExceptions from serializing or writing are logged and swallowed, so callers cannot
        // tell whether contents.json was written.
        PackInfo packInfo = StickerPackHelper.getPackInfo();

        try {
            String data = StickerPackHelper.toJson(packInfo);
            writeContentsFile(data);
        } catch (IOException ex) {
            Log.v(TAG, "Writing data failed ", ex);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Content file written.
     */
    private static void writeContentsFile(String data) throws IOException {
        String baseDir = EditorConfig.contentFileDir;
        File file = new File(baseDir);
        file.mkdirs();
        // Always contents.json in the content directory; an existing file is overwritten, and the
        // string is encoded with the platform default charset.
        file = new File(file, "contents.json");
        FileOutputStream fOut = new FileOutputStream(file);
        try {
            fOut.write(data.getBytes());
        } catch (IOException e) {
            Log.v(TAG, "Write to file failed ", e);
            Crashlytics.logException(e);
        } finally {
            fOut.close();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (listener != null)
            listener.onFileSaved(savedFile);

        super.onPostExecute(result);
    }

    public interface OnStickerSavedListener {
        void onFileSaved(File file);
    }

    private boolean saveStickerImage(Bitmap source, int index) {
        int smallSide = 512;
        Bitmap testBitmap = Bitmap.createBitmap(smallSide, smallSide, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(testBitmap);

        // Offsets are half the size difference between canvas and source, e.g. a 512x300 image is
        // drawn at (0, 106).
        canvas.drawColor(Color.TRANSPARENT);
        // Center the bitmap on the canvas
        canvas.drawBitmap(source, testBitmap.getWidth() / 2 - source.getWidth() / 2, testBitmap.getHeight() / 2 - source.getHeight() / 2, null);

        // Creates the pack folder under the sticker pack directory when missing, so the first
        // sticker of a new pack can be written.
        File sdCard = new File(EditorConfig.stickerPackDir);
        sdCard.mkdirs();
        File dir = new File(sdCard, packName);

        if (!dir.exists())
            dir.mkdir();

        // Names are packName plus index, e.g. pack cats with index 2 gives cats2.webp; if that
        // file exists, a random int is added to the index to pick a new name instead of
        // overwriting.
        String generatedFileName = packName + index + ".webp";

        savedFile = new File(dir, generatedFileName);
        if (savedFile.exists()) {
            generatedFileName = packName + (index + new Random().nextInt()) + ".webp";
            savedFile = new File(dir, generatedFileName);
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(savedFile);
            try {
                testBitmap.compress(Bitmap.CompressFormat.WEBP, 90, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Log.v(TAG, "Saving failed ", e);
            Crashlytics.logException(e);
        }

        //clean up
        if (source != null) {
            // The scaled source is recycled once it has been drawn into the canvas.
            source.recycle();
        }
        return false;
    }

    private boolean saveTrayImage(Bitmap source) {
        int sideW = 96;
        int sideH = 96;
        Bitmap testBitmap = Bitmap.createBitmap(sideW, sideH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(testBitmap);

        canvas.drawColor(Color.TRANSPARENT);
        // Center the bitmap on the canvas
        canvas.drawBitmap(source, testBitmap.getWidth() / 2 - source.getWidth() / 2, testBitmap.getHeight() / 2 - source.getHeight() / 2, null);

        File sdCard = new File(EditorConfig.stickerPackDir);
        sdCard.mkdirs();
        File dir = new File(sdCard, packName);

        if (!dir.exists())
            dir.mkdir();

        // The tray name has no index or random suffix, so exporting the same pack again overwrites
        // the previous tray file.
        String generatedFileName = "tray_" + packName + ".png";

        savedFile = new File(dir, generatedFileName);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(savedFile);
            try {
                // PNG is lossless, so the quality value 90 has no effect here.
                testBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Log.v(TAG, "Saving Tray image failed ", e);
            Crashlytics.logException(e);
        }

        //clean up
        if (source != null) {
            source.recycle();
        }
        return false;
    }
}
