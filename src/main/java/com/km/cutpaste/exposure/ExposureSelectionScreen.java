package com.km.cutpaste.exposure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.utim.R;

/**
 * Picks the background of a double exposure: one of the bundled backgrounds
 * (EditorConfig.exposureBgIds from index 1), returned as the drawable id "exposurebg", or a
 * gallery photo, returned as its path "exposurebgGallery".
 */
public class ExposureSelectionScreen extends AppCompatActivity {

    /** The gallery's answer comes back under this request code. */
    private static final int REQUEST_GALLERY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_select_background);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout container = findViewById(R.id.layout_backgrounds);
        int size = getResources().getDimensionPixelSize(R.dimen.exposure_bg_size);
        // Index 0 holds no drawable.
        for (int i = 1; i < EditorConfig.exposureBgIds.length; i++) {
            final int resId = EditorConfig.exposureBgIds[i];
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(8, 8, 8, 8);
            container.addView(imageView, params);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("exposurebg", resId);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }

        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExposureSelectionScreen.this, GalleryTabsPagerActivity.class);
                intent.putExtra("title", getString(R.string.title_select_background));
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null
                && data.getStringExtra("path") != null) {
            Intent result = new Intent();
            result.putExtra("exposurebgGallery", data.getStringExtra("path"));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
