package com.km.cutpaste;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ProgressDialogHelper;
import com.km.cutpaste.utimity.SaveImageTask;

import java.io.File;

/**
 * Portrait mode, opened from the AI cut result with "editimagepath" (the trimmed cut): the cut
 * stays sharp over its own photo blurred behind it, like a camera's shallow depth of field. It
 * reads the full-size cut and the original photo that the cut screen keeps in the AdvanceCut
 * folder, and saves and shares like the other cut tools.
 */
public class PortaitModeScreen extends AppCompatActivity implements SaveImageTask.OnImageSavedListener {

    private ImageView imageView;
    private Bitmap resultBitmap;
    private boolean saved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait_mode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = findViewById(R.id.imageView);
        loadImages(getIntent().getStringExtra("editimagepath"));
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadImages(final String imagePath) {
        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialogHelper dialog;

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialogHelper(PortaitModeScreen.this);
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                if (imagePath == null) {
                    return null;
                }
                // Same sibling files as the other cut tools: <base>+cropSuffix+".png" and
                // <base>+originalSuffix+".jpg", else ".png", in the AdvanceCut folder.
                String fileName = new File(imagePath).getName();
                String base = fileName.substring(0, fileName.lastIndexOf(".")).replace(EditorConfig.trimSuffix, "");
                String dir = EditorConfig.advanceCutDir + File.separatorChar;
                String cutPath = dir + base + EditorConfig.cropSuffix + ".png";
                String photoPath = dir + base + EditorConfig.originalSuffix + ".jpg";
                if (!new File(photoPath).exists()) {
                    photoPath = dir + base + EditorConfig.originalSuffix + ".png";
                }
                Bitmap cut = BitmapFactory.decodeFile(cutPath);
                Bitmap photo = BitmapFactory.decodeFile(photoPath);
                if (cut == null || photo == null) {
                    return null;
                }
                return composePortrait(photo, cut);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (bitmap == null) {
                    Toast.makeText(PortaitModeScreen.this, R.string.msg_unable_to_load_photos, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                resultBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    /**
     * The photo blurred, with the cut (the photo's own pixels where the cut is opaque) drawn sharp
     * over it. The cut is the full-size cut-out, so it lines up with the photo; it is scaled if the
     * two were saved at different sizes.
     */
    private static Bitmap composePortrait(Bitmap photo, Bitmap cut) {
        int radius = Math.max(2, Math.max(photo.getWidth(), photo.getHeight()) / 60);
        Bitmap result = blur(photo, radius);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(cut, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /** Three box-blur passes each way, close to a Gaussian blur of the given radius. */
    private static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One running-sum box blur along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int size = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[start + Math.min(Math.max(k, 0), length - 1) * step];
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((sa / size) << 24) | ((sr / size) << 16) | ((sg / size) << 8) | (sb / size);
                int add = in[start + Math.min(i + r + 1, length - 1) * step];
                int drop = in[start + Math.max(i - r, 0) * step];
                sa += (add >>> 24) - (drop >>> 24);
                sr += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                sb += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_motion, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            saveImage();
        } else if (id == android.R.id.home) {
            // Through onBackPressed, so unsaved work still prompts.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveImage() {
        if (resultBitmap != null) {
            new SaveImageTask(this, resultBitmap, true, this).execute();
        }
    }

    @Override
    public void onFileSaved(File file) {
        saved = true;
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (!saved && resultBitmap != null) {
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onSave() {
                    saveImage();
                }

                @Override
                public void onExit() {
                    PortaitModeScreen.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
