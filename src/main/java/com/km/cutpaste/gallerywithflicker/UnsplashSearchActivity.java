/*
 * Hosts a PhotoSearchFragment under a toolbar and returns the photo the user picks to the activity
 * that started this one. onCreate builds the fragment with this activity as its PhotoListener,
 * sets up the toolbar with an up arrow, swaps the fragment into its container, and hides the
 * search box, search button and free-trial layout. When the fragment reports a pick,
 * onPhotoSelected packs the path, and the photographer id when present, into a RESULT_OK intent
 * and finishes.
 */
package com.km.cutpaste.gallerywithflicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.km.cutpaste.gallerywithflicker.fragment.PhotoSearchFragment;
import com.km.cutpaste.gallerywithflicker.listener.PhotoListener;
import com.km.cutpaste.utim.R;

public class UnsplashSearchActivity extends AppCompatActivity implements PhotoListener {

    public static String EXTRA_SEARCH_TYPE = "extra_search_type";
    private PhotoSearchFragment searchFragment;
    private EditText searchEditText;


    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr);

        // The activity implements PhotoListener, so it is passed in and receives onPhotoSelected.
        searchFragment = PhotoSearchFragment.newInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbarflickrsearch);
        toolbar.setTitle("Background Collections");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Places the fragment created above, so this call has to follow newInstance.
        showSearchFragment();

        searchEditText = findViewById(R.id.edittext_search);
        AppCompatImageView searchButton = findViewById(R.id.imageview_search);

        // The shared layout includes search controls; hiding them leaves only the fragment's
        // content on this screen.
        findViewById(R.id.layout_flickr_free_trial).setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
    }


    private void showSearchFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flickrFragmentContainer, searchFragment);
        transaction.commit();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key, and the item is still passed on to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhotoSelected(String photoPath, String photographerId) {
        Intent intent = new Intent();
        intent.putExtra("path", photoPath);
        // The "licence" extra is left out rather than set to null, so the receiving activity has
        // to check whether it is present.
        if (null != photographerId) {
            intent.putExtra("licence", photographerId);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
