package com.km.cutpaste.gallerywithflicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.gallerywithflicker.adapter.TabPagerAdapter;
import com.km.cutpaste.gallerywithflicker.fragment.GalleryFragment;
import com.km.cutpaste.gallerywithflicker.listener.BackgroundPickerHost;
import com.km.cutpaste.utim.R;
import com.km.inapppurchase.InAppPurchaseWithRewardActivity;

/**
 * The photo picker: a tab with the device gallery and, unless a photo to cut is being picked, a
 * tab with the top backgrounds. The picked file comes back as RESULT_OK with "path". A premium
 * background needs an active reward first, so a tap on one without it opens the reward offer.
 */
public class GalleryTabsPagerActivity extends AppCompatActivity implements BackgroundPickerHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_tabs);

        Toolbar toolbar = findViewById(R.id.toolbar_gallery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }

        // A photo to cut comes from the device alone; backgrounds may also be top backgrounds.
        int pageCount = getIntent().getBooleanExtra("isCutSelected", false) ? 1 : 2;
        ViewPager viewPager = findViewById(R.id.viewpager_gallery);
        TabLayout tabLayout = findViewById(R.id.tabs_gallery);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), pageCount));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_gallery));
        if (pageCount > 1) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_top_backgrounds));
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public void onBackgroundPicked(String imageName, String type, boolean requestPremium) {
        if (requestPremium) {
            startActivity(new Intent(this, InAppPurchaseWithRewardActivity.class));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("path", imageName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** In the gallery's one-pane layout, back first leaves an album for the album list. */
    @Override
    public void onBackPressed() {
        GalleryFragment gallery = GalleryFragment.getInstance();
        if (gallery == null || gallery.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
