/*
 * Downloads the sticker list of one category through StickerJsonLoader and shows it in a grid.
 * Stickers and their checked flags are kept in two lists that share each index. Tapping a cell
 * toggles its flag, and Done sends back the checked URLs. A load failure or an offline report
 * shows a message and closes the screen with no result.
 */
package com.km.cutpaste.stickers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;

/**
 * Shows the stickers of one online category (extras "filename" = category name, "jsonPath" = URL
 * of its sticker list) for multiple selection. Done returns the chosen image URLs as
 * "StickerpathList" with RESULT_OK; the callers load each one with Glide.
 */
public class StickerSelectionActivity extends AppCompatActivity implements StickerJsonLoader.StickerLoadListener {
    static {
        // Runs once, when the class loads, so it is already set before any of these screens
        // inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Each index here matches the same index in selected. Both lists grow together, and only in
     * onStickersParsed.
     */
    private ArrayList<StickerItem> stickers = new ArrayList<>();
    /**
     * A flag is true when its sticker is checked. The grid position is the index into both lists.
     */
    private ArrayList<Boolean> selected = new ArrayList<>();
    private AppRequestManager imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_selection);
        String categoryName = getIntent().getStringExtra("filename");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(categoryName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Kept for the adapter, which loads every cell's image through it.
        imageLoader = GlideUtils.with(this);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        // The category name is the loader's sticker type, so the list arrives in onStickersParsed.
        new StickerJsonLoader().downloadJson(this, this, categoryName, getIntent().getStringExtra("jsonPath"));
    }

    /**
     * Walks the stickers in list order, so the URLs come back in grid order. For example, flags
     * false, true, true return the URLs of the second and third stickers. An empty selection, or
     * Done pressed before the list arrives, still returns RESULT_OK with an empty list.
     */
    private void returnSelection() {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            if (selected.get(i)) {
                urls.add(stickers.get(i).getUrl());
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("StickerpathList", urls);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCategoriesParsed(ArrayList<StickerCategory> sc) {
        // Only a sticker list is requested here, never the index.
    }

    @Override
    public void onStickersParsed(String category, ArrayList<StickerItem> items) {
        // Entries without a URL cannot be shown or returned.
        for (StickerItem item : items) {
            if (item.getUrl() != null) {
                stickers.add(item);
                selected.add(false);
            }
        }
        // The adapter is only attached once the lists are filled, so until then the grid shows
        // nothing.
        final GridView grid = findViewById(R.id.gridStickers);
        final SelectionAdapter adapter = new SelectionAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips only the flag. The refresh makes getView set the checkbox again from that
                // flag, so the checkbox never holds state of its own.
                selected.set(position, !selected.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** The loader reports failures from its worker thread, so the screen closes on the UI thread. */
    @Override
    public void onLoadFailed() {
        closeWithMessage();
    }

    @Override
    public void onOffline() {
        closeWithMessage();
    }

    private void closeWithMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown centred and long, because the screen closes at once.
                Toast toast = Toast.makeText(StickerSelectionActivity.this, R.string.check_ntwrk, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // No result is set here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by Up also sets no result, so the caller gets RESULT_CANCELED and no list.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class SelectionAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        SelectionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell still shows the previous sticker. Both the checkbox and the image
            // are therefore set again for every position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_sticker_selection_item, parent, false);
            }
            AppCompatImageView imageView = convertView.findViewById(R.id.iv_photo);
            CheckBox checkBox = convertView.findViewById(R.id.checkboxSelect);
            checkBox.setChecked(selected.get(position));
            // The placeholder stays in the cell until Glide has loaded the sticker's URL.
            imageLoader.load(stickers.get(position).getUrl())
                    .placeholder(R.drawable.ic_loader_01)
                    .into(imageView);
            return convertView;
        }
    }
}
