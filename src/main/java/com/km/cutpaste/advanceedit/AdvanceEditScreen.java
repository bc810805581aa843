package com.km.cutpaste.advanceedit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Refines a saved cut by hand: the brush erases parts of the cut, or restores them from the photo
 * the cut was taken from. "editimagepath" is the trimmed cut (Cut/&lt;t&gt;_trimmed.png); the
 * untrimmed cut and the photo, both at the same size, are AdvanceCut/&lt;t&gt;_cropped.png and
 * AdvanceCut/&lt;t&gt;_original.png (or .jpg for an AI cut) unless the extras below name them.
 * Saving writes the trimmed result back to the cut's path, and the untrimmed one back to the
 * cropped path. A caller that asks with "result return" gets RESULT_OK with "path"; the AI cut
 * screen reloads its cut on any other result, so it gets none.
 */
public class AdvanceEditScreen extends AppCompatActivity {

    public static final String EXTRA_CROPPED_IMAGE_PATH = "extra_cropped_image_path";
    public static final String EXTRA_ORIGINAL_PATH = "extra_original_path";
    public static final String EXTRA_TRIMMED_IMAGE_PATH = "extra_trimmed_image_path";

    private static final String TAG = "AdvanceEditScreen";
    private static final int BRUSH_DP = 20;
    private static final float LOUPE_ZOOM = 2f;

    private String outputPath;
    private String croppedPath;
    private Bitmap workingBitmap;
    private BrushView brushView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_edit);
        Intent intent = getIntent();
        String editPath = intent.getStringExtra("editimagepath");
        outputPath = intent.getStringExtra(EXTRA_TRIMMED_IMAGE_PATH);
        if (outputPath == null) {
            outputPath = editPath;
        }
        croppedPath = intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH);
        String originalPath = intent.getStringExtra(EXTRA_ORIGINAL_PATH);
        if (outputPath == null || !new File(outputPath).exists()) {
            Toast.makeText(this, R.string.msg_unable_to_load_photo, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Cuts saved by the AI and manual cut screens share a time stamp with their working files.
        String stamp = new File(outputPath).getName().replace(EditorConfig.trimSuffix + ".png", "");
        String base = EditorConfig.advanceCutDir + File.separator + stamp;
        if (croppedPath == null) {
            croppedPath = base + EditorConfig.cropSuffix + ".png";
        }
        if (originalPath == null) {
            originalPath = base + EditorConfig.originalSuffix + ".png";
            if (!new File(originalPath).exists()) {
                originalPath = base + EditorConfig.originalSuffix + ".jpg";
            }
        }

        Bitmap cropped = decodeMutable(croppedPath);
        Bitmap original = BitmapFactory.decodeFile(originalPath);
        if (cropped == null || original == null
                || original.getWidth() != cropped.getWidth() || original.getHeight() != cropped.getHeight()) {
            // Without the untrimmed cut and its photo, the trimmed cut is edited alone, and
            // restoring brings back the cut as it was when the screen opened.
            cropped = decodeMutable(outputPath);
            original = BitmapFactory.decodeFile(outputPath);
            croppedPath = null;
        }
        workingBitmap = cropped;
        brushView = new BrushView(this, workingBitmap, original);
        ((FrameLayout) findViewById(R.id.frame_advance_edit)).addView(brushView);
        onEraseClicked(null);
    }

    private static Bitmap decodeMutable(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    public void onEraseClicked(View view) {
        brushView.setRestore(false);
        findViewById(R.id.btn_erase).setSelected(true);
        findViewById(R.id.btn_restore).setSelected(false);
    }

    public void onRestoreClicked(View view) {
        brushView.setRestore(true);
        findViewById(R.id.btn_erase).setSelected(false);
        findViewById(R.id.btn_restore).setSelected(true);
    }

    public void onSaveClicked(View view) {
        if (ImageUtils.isTransparent(workingBitmap)) {
            // Nothing would be left of the cut.
            Toast.makeText(this, R.string.msg_small_area_to_cut, Toast.LENGTH_LONG).show();
            return;
        }
        if (croppedPath != null) {
            save(workingBitmap, croppedPath);
        }
        save(ImageUtils.trimTransparent(workingBitmap.copy(Bitmap.Config.ARGB_8888, true)), outputPath);
        if (getIntent().getBooleanExtra("result return", false)) {
            Intent data = new Intent();
            data.putExtra("path", outputPath);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void save(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.v(TAG, "Saving the refined cut failed", e);
            Crashlytics.logException(e);
        } finally {
            ImageUtils.closeSilently(out);
        }
    }

    /**
     * Shows the cut fitted to the view on the settings' edit background and paints the finger's
     * stroke into it: erasing clears the cut's pixels, restoring copies the photo's pixels back.
     * With the refine magnifier on, a stroke shows the area under the finger enlarged.
     */
    private static class BrushView extends View {
        private final Bitmap bitmap;
        private final Canvas bitmapCanvas;
        private final Paint erasePaint = new Paint();
        private final Paint restorePaint = new Paint();
        private final Paint backgroundPaint = new Paint();
        private final Paint loupeFramePaint = new Paint();
        private final Path loupe = new Path();
        private final boolean magnify;
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final float brushPx;
        private Path path;
        private boolean restore;
        private float touchX;
        private float touchY;

        BrushView(Context context, Bitmap bitmap, Bitmap original) {
            super(context);
            this.bitmap = bitmap;
            bitmapCanvas = new Canvas(bitmap);
            brushPx = ImageUtils.dpToPx(context, BRUSH_DP);
            for (Paint paint : new Paint[]{erasePaint, restorePaint}) {
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
            }
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            restorePaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            int background = PreferenceHelper.getBGColorEdit(context);
            if (background == 0) {
                // 0 is the transparent choice: the see-through pattern, tiled.
                Bitmap tile = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_transparent);
                backgroundPaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                backgroundPaint.setColor(background);
            }
            magnify = PreferenceHelper.isAdvanceMagnifyEnabled(context);
            loupeFramePaint.setStyle(Paint.Style.STROKE);
            loupeFramePaint.setStrokeWidth(ImageUtils.dpToPx(context, 2));
            loupeFramePaint.setColor(Color.WHITE);
        }

        void setRestore(boolean restore) {
            this.restore = restore;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
            canvas.drawBitmap(bitmap, matrix, null);
            if (magnify && path != null) {
                drawLoupe(canvas);
            }
        }

        /** The area under the finger, enlarged, in a circle at the top on the other side. */
        private void drawLoupe(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 6f;
            float centerX = touchX < getWidth() / 2f ? getWidth() - radius : radius;
            loupe.reset();
            loupe.addCircle(centerX, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(loupe);
            canvas.translate(centerX, radius);
            canvas.scale(LOUPE_ZOOM, LOUPE_ZOOM);
            canvas.translate(-touchX, -touchY);
            canvas.drawPaint(backgroundPaint);
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();
            canvas.drawCircle(centerX, radius, radius, loupeFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            float[] point = {touchX, touchY};
            inverse.mapPoints(point);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path = new Path();
                    path.moveTo(point[0], point[1]);
                    // A tap without a move still marks one brush dot.
                    path.lineTo(point[0] + 0.1f, point[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (path != null) {
                        path.lineTo(point[0], point[1]);
                    }
                    break;
                default:
                    break;
            }
            if (path != null) {
                // The brush keeps its size on screen, whatever the cut's scale.
                Paint paint = restore ? restorePaint : erasePaint;
                paint.setStrokeWidth(inverse.mapRadius(brushPx));
                bitmapCanvas.drawPath(path, paint);
                invalidate();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                path = null;
            }
            return true;
        }
    }
}
