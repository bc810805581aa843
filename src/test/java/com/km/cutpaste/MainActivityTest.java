/*
 * Robolectric tests of MainActivity, the home screen. setUp grants storage and marks the launch
 * info as fresh, so no screen waits on a permission or a request. assertOpens clicks a view and
 * compares the next started screen by class name. The tests cover each home button with a cut
 * present, the shortcut action, the buttons that fall back to StartScreen when the cut folder is
 * empty, and the rate prompt driven by stored preferences. The cut folder persists on disk across
 * tests, so the tests that need it create or empty it themselves.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.appintro.ui.mainTabs.intro.DefaultAppIntro;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.crazaart.CrazaartHomeActivity;
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.cutstickers.StickerHomeScreen;
import com.km.cutpaste.facecrop.FaceImageSelectionScreen;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.InAppPurchaseOptionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The home screen: every button opens the screen it names (through the storage permission,
 * granted here), an app shortcut's action opens its feature, the features that need a cut send a
 * user without one to StartScreen, and the rate prompt comes as the launch info says.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With the permission already granted, each click starts its screen directly instead of
        // asking first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The launch info counts as fresh, so no request goes out.
        PreferenceHelper.setLastAiCutEnableDate(app, System.currentTimeMillis());
    }

    private static void assertOpens(Activity home, int viewId, Class<?> screen) {
        home.findViewById(viewId).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The failure message is the button's resource name, so a failing row names the button
        // that opened the wrong screen.
        assertEquals(home.getResources().getResourceEntryName(viewId), screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void everyButtonOpensItsScreen() throws Exception {
        File cut = new File(EditorConfig.cutDir, "cut.png");
        cut.getParentFile().mkdirs();
        // An empty cut.png is enough for the features that need a cut to go to their own screens
        // rather than to StartScreen.
        cut.createNewFile();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The AI cut button first opens the photo picker; the cut screen follows from the picker's
        // result.
        assertOpens(home, R.id.btn_cut_photo_ai, CompositeGalleryScreen.class);
        assertOpens(home, R.id.autoCutButtonCotainer, CompositeGalleryScreen.class);
        assertOpens(home, R.id.txtautoerase, CompositeGalleryScreen.class);
        assertOpens(home, R.id.btn_cut_photo, CompositeGalleryScreen.class);
        assertOpens(home, R.id.manual_cut_container, CompositeGalleryScreen.class);
        assertOpens(home, R.id.btn_advance_edit, CutPhotoListViewerScreen.class);
        assertOpens(home, R.id.refine_cut_container, CutPhotoListViewerScreen.class);
        assertOpens(home, R.id.btn_replicate_mirror, CutPhotoListViewerScreen.class);
        assertOpens(home, R.id.layoutMirror, CutPhotoListViewerScreen.class);
        assertOpens(home, R.id.btn_paste_photo, CompositeGalleryScreen.class);
        assertOpens(home, R.id.paste_photo_container, CompositeGalleryScreen.class);
        assertOpens(home, R.id.btn_create_collage, CreateCollageScreen.class);
        assertOpens(home, R.id.create_collage_container, CreateCollageScreen.class);
        assertOpens(home, R.id.moretools, MoreToolsActivity.class);
        assertOpens(home, R.id.layout_more_tools, MoreToolsActivity.class);
        assertOpens(home, R.id.btn_stickers, StickerHomeScreen.class);
        assertOpens(home, R.id.layoutStickers, StickerHomeScreen.class);
        assertOpens(home, R.id.btn_setting, SettingScreen.class);
        assertOpens(home, R.id.layout_auto_face_cut, FaceImageSelectionScreen.class);
        assertOpens(home, R.id.btn_crazaart, CrazaartHomeActivity.class);
        assertOpens(home, R.id.quickPixButtonCotainer, CrazaartHomeActivity.class);
        assertOpens(home, R.id.fab_help, DefaultAppIntro.class);
        assertOpens(home, R.id.fab_enable_go_pro, InAppPurchaseOptionsActivity.class);

        home.onRemixClick(null);
        Intent remix = shadowOf(home).getNextStartedActivity();
        assertEquals(CrazaartHomeActivity.class.getName(), remix.getComponent().getClassName());
        // Remix opens the same screen as the crazaart button, but with "surpriseKey" set to true.
        assertEquals(true, remix.getBooleanExtra("surpriseKey", false));

        home.findViewById(R.id.txt_privacy).performClick();
        // Privacy opens an intent whose data is privacy_url, and share wraps its intent in a
        // chooser.
        assertEquals(app.getString(R.string.privacy_url), shadowOf(home).getNextStartedActivity().getDataString());
        home.onShareClick(null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void shortcutActionOpensItsFeature() {
        Intent shortcut = new Intent("com.km.cutpaste.utim.QUICKSTARTCUT").setPackage(app.getPackageName());
        // Resolving the action with the app's package checks that the manifest maps the shortcut
        // to MainActivity.
        ResolveInfo info = app.getPackageManager().resolveActivity(shortcut, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        // Started with the shortcut intent, the home screen forwards straight to the picker, with
        // no click needed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        assertEquals(CompositeGalleryScreen.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutCutsRefineAndPasteOpenStartScreen() {
        File[] cuts = new File(EditorConfig.cutDir).listFiles();
        // listFiles returns null when the folder does not exist, hence the guard before deleting.
        if (cuts != null) {
            for (File cut : cuts) {
                cut.delete();
            }
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertOpens(home, R.id.btn_advance_edit, StartScreen.class);
        assertOpens(home, R.id.btn_paste_photo, StartScreen.class);
    }

    @Test
    public void ratingSwitchedOnByTheLaunchInfoCountsTheLaunchOnceAndAsks() {
        PreferenceHelper.setRatingEnabled(app, true);
        PreferenceHelper.setRatingStyle(app, "2");
        PreferenceHelper.incrementAppLaunchCount(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // One increment here plus the one from this launch gives 2, so the launch counted itself
        // exactly once.
        assertEquals(2, PreferenceHelper.getAppLaunchCount(app));
        // The static launchCount holds the same value that the stored count shows.
        assertEquals(2, MainActivity.launchCount);
        // The second launch is an even one: the star-bar prompt shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
