package com.km.cutpaste.gallerywithflicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.gallerywithflicker.fragment.PhotoSearchFragment;
import com.km.cutpaste.gallerywithflicker.listener.PhotoListener;
import com.km.cutpaste.utim.R;

/**
 * Keyword photo search. Twin of UnsplashSearchActivity in layout and result, with the search box
 * shown: PhotoSearchFragment runs the query from the extras, and each new search from the box.
 * The picked photo returns as "path", with its photographer's page as "licence".
 */
public class FlickerSearchActivity extends AppCompatActivity implements PhotoListener {

    public static final String EXTRA_SEARCH_TYPE = "extra_search_type";
    public static final String EXTRA_QUERY = "extra_query";
    /** The names PhotoSearchFragment reads the same two extras by. */
    public static final String KEY_SEARCH_QUERY = EXTRA_QUERY;
    public static final String KEY_SOURCE = EXTRA_SEARCH_TYPE;

    private PhotoSearchFragment searchFragment;
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr);

        Toolbar toolbar = findViewById(R.id.toolbarflickrsearch);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchFragment = PhotoSearchFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flickrFragmentContainer, searchFragment)
                .commit();

        searchEditText = findViewById(R.id.edittext_search);
        searchEditText.setText(getIntent().getStringExtra(EXTRA_QUERY));
        AppCompatImageView searchButton = findViewById(R.id.imageview_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(query)) {
                    hideKeyboard(FlickerSearchActivity.this);
                    searchFragment.searchPhotos(query);
                }
            }
        });
        // No free searches are counted here, so the trial banner stays hidden as on the twin.
        findViewById(R.id.layout_flickr_free_trial).setVisibility(View.GONE);
    }

    /** Closes the soft keyboard of whatever view of the activity holds the focus. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhotoSelected(String photoPath, String licence) {
        Intent intent = new Intent();
        intent.putExtra("path", photoPath);
        if (null != licence) {
            intent.putExtra("licence", licence);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
