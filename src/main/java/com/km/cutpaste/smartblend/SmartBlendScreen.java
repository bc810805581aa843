package com.km.cutpaste.smartblend;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.cutpaste.collage.CutPasteListFragment;
import com.km.cutpaste.utim.ExitSaveDialog;
import com.km.cutpaste.utim.R;

/**
 * Smart blend: hosts SmartBlendFragment, which reads the background "url", the cut "cutPath" and
 * the "licence" from this screen's intent. Paste opens the list of saved cuts below the picture;
 * the chosen cut replaces the blended one.
 */
public class SmartBlendScreen extends AppCompatActivity implements SmartBlendFragment.BlendCallback,
        CutPasteListFragment.CutPasteListListener {

    private SmartBlendFragment blendFragment;
    private CutPasteListFragment cutListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_blend);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_smart_blend);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        if (savedInstanceState == null) {
            blendFragment = new SmartBlendFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_smartblend, blendFragment)
                    .commit();
        } else {
            blendFragment = (SmartBlendFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_smartblend);
            cutListFragment = (CutPasteListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_cut_list);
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
            blendFragment.onSaveClick();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /** The fragment has hidden its bottom bar; the cut list takes its place. */
    @Override
    public void onPasteClicked() {
        cutListFragment = CutPasteListFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_cut_list, cutListFragment)
                .commit();
    }

    /** A new cut was saved: the open list shows it. */
    @Override
    public void onRetakeRequested() {
        if (cutListFragment != null) {
            cutListFragment.reload();
        }
    }

    @Override
    public void onPasteItemSelected(String pasteItem) {
        blendFragment.addSticker(pasteItem);
    }

    /** A new cut is made from a gallery photo, through the AI cut. */
    @Override
    public void onAddCut() {
        blendFragment.onGalleryClick();
    }

    @Override
    public void onOk() {
        closeCutList();
    }

    @Override
    public void onCancel() {
        closeCutList();
    }

    private void closeCutList() {
        getSupportFragmentManager().beginTransaction().remove(cutListFragment).commit();
        cutListFragment = null;
        blendFragment.showBottomBar();
    }

    /** Back closes the cut list first; leaving with an unsaved blend asks to save it. */
    @Override
    public void onBackPressed() {
        if (cutListFragment != null) {
            closeCutList();
        } else if (blendFragment != null && blendFragment.hasStickers()) {
            ExitSaveDialog.showExitSaveDialog(this, new ExitSaveDialog.ExitSaveListener() {
                @Override
                public void onExit() {
                    SmartBlendScreen.super.onBackPressed();
                }

                @Override
                public void onSave() {
                    blendFragment.onSaveClick();
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
