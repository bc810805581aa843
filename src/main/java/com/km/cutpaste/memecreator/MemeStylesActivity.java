package com.km.cutpaste.memecreator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.km.cutpaste.utim.R;

/**
 * Picks the caption style of a meme (StickerViewMeme's STYLE_INDEX): 1 white and 2 black
 * captions on the picture, 3 black on white bands and 4 white on black bands. The current style
 * comes in as "value" and is framed; a pick returns RESULT_OK with the chosen "value".
 */
public class MemeStylesActivity extends AppCompatActivity {

    /** The style tiles' frames, in style order (style n is STYLE_FRAMES[n - 1]). */
    private static final int[] STYLE_FRAMES = {R.id.frame_style_1, R.id.frame_style_2,
            R.id.frame_style_3, R.id.frame_style_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_styles);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int current = getIntent().getIntExtra("value", 1);
        for (int i = 0; i < STYLE_FRAMES.length; i++) {
            final int style = i + 1;
            View frame = findViewById(STYLE_FRAMES[i]);
            frame.setBackgroundColor(style == current
                    ? ContextCompat.getColor(this, R.color.colorAccent) : Color.TRANSPARENT);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("value", style);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
