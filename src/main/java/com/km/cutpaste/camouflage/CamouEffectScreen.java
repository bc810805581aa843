package com.km.cutpaste.camouflage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;

/**
 * Hosts CamouflageFragment, adds save and home actions, and may show an ad on opening and on
 * leaving.
 */
public class CamouEffectScreen extends AppCompatActivity {

    static {
        // Enables vector drawables from resources. It sits in a static block so it runs before any
        // layout of this class is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private CamouflageFragment effectFragment;
    private Toolbar toolbar;
    private String licence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_blend);
        Intent intent = getIntent();
        if (intent != null) {
            licence = intent.getStringExtra("licence");
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_camouflage);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The fragment is added only on first creation. After a recreation the restored fragment
        // is looked up from the fragment manager instead.
        if (savedInstanceState== null) {
            effectFragment= new  CamouflageFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_smartblend, effectFragment)
                    .commit();
        } else {
            effectFragment = (CamouflageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_smartblend);
        }


        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd((Context) this);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_cloneeffect, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            if (effectFragment!= null){
                effectFragment.saveImage();
            }
        }
        else if (id==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // The save-or-exit dialog appears only when the fragment exists and the picture is
        // unsaved. Otherwise the screen closes at once.
        if (effectFragment != null && !effectFragment.isSaved()){
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener(){

                @Override
                public void onSave() {
                    if (effectFragment != null)
                        effectFragment.saveImage();
                }
                @Override
                public void onExit() {
                    if (AdManager.shouldShowAd(getApplication())){
                        AdManager.showAd((Context) CamouEffectScreen.this);
                    }
                    // Calls the superclass directly so this override does not open the dialog
                    // again.
                    CamouEffectScreen.super.onBackPressed();
                }
            });
            }
        else {
            if (AdManager.shouldShowAd(getApplication())){
                AdManager.showAd((Context) this);
            }
            super.onBackPressed();
        }


    }


}
