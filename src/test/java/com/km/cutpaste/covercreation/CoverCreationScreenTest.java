package com.km.cutpaste.covercreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.km.cutpaste.AddTextActivityLandscape;
import com.km.cutpaste.CutToolRun;
import com.km.cutpaste.MoreToolsActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.view.StickerViewAddText;
import com.km.inapppurchase.InAppPurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A Twitter cover from the tools menu (a paid user's): the photo opened into it is saved at the
 * cover's exact size, and so is the text typed on its text screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverCreationScreenTest {

    /** Opens a cover from the tools menu, as a paid user. */
    private static CoverCreationScreen openCover(int icon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InAppPurchaseHelper.setPurchased(app, true);
        CutToolRun.prepare();
        MoreToolsActivity tools = Robolectric.buildActivity(MoreToolsActivity.class).setup().get();
        tools.findViewById(icon).performClick();
        Intent cover = shadowOf(tools).getNextStartedActivity();
        CoverCreationScreen screen = Robolectric.buildActivity(CoverCreationScreen.class, cover).setup().get();
        CutToolRun.idle();
        return screen;
    }

    @Test
    public void coverIsSavedAtItsSizeWithThePhoto() throws Exception {
        Bitmap cyan = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cyan.eraseColor(Color.CYAN);
        File photo = new File(Environment.getExternalStorageDirectory(), "cyan.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            cyan.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CoverCreationScreen screen = openCover(R.id.iv_twitter_icon);
        screen.findViewById(R.id.imageViewOpenImage).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));

        Bitmap saved = CutToolRun.save(screen);
        assertEquals(1500, saved.getWidth());
        assertEquals(500, saved.getHeight());
        boolean hasPhoto = false;
        for (int y = 0; y < saved.getHeight() && !hasPhoto; y += 4) {
            for (int x = 0; x < saved.getWidth() && !hasPhoto; x += 4) {
                hasPhoto = CutToolRun.near(Color.CYAN, saved.getPixel(x, y));
            }
        }
        assertTrue(hasPhoto);
    }

    /**
     * The text screen is landscape. Its picture is fitted to the cover once laid out, and keeps
     * that size while a style panel is open below it, so the text stays on it.
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void typedTextIsInTheSavedCover() throws Exception {
        CoverCreationScreen screen = openCover(R.id.iv_fb_icon);
        screen.findViewById(R.id.imageViewAddText).performClick();
        ShadowActivity.IntentForResult text = shadowOf(screen).getNextStartedActivityForResult();
        int texture = AddTextActivityLandscape.backgroundBitmap.getPixel(0, 0);

        AddTextActivityLandscape editor = Robolectric.buildActivity(AddTextActivityLandscape.class, text.intent).setup().get();
        CutToolRun.idle();
        editor.onEditText();
        ShadowActivity.IntentForResult typing = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(typing.intent, Activity.RESULT_OK, new Intent().putExtra("content", "Facebook Hi"));
        editor.findViewById(R.id.ll_shader_option).performClick();
        CutToolRun.idle();
        StickerViewAddText picture = editor.findViewById(R.id.sticker_view_add_text);
        assertTrue(textPixels(picture.getFinalBitmap(), texture) > 50);
        // The first done closes the style panel, the second publishes the text.
        editor.onClickDone(null);
        editor.onClickDone(null);
        shadowOf(screen).receiveResult(text.intent, Activity.RESULT_CANCELED, null);

        Bitmap saved = CutToolRun.save(screen);
        assertEquals(820, saved.getWidth());
        assertTrue(textPixels(saved, texture) > 50);
    }

    /** The cover is one plain texture: what differs from it is the text. */
    private static int textPixels(Bitmap picture, int texture) {
        int count = 0;
        for (int y = 0; y < picture.getHeight(); y += 2) {
            for (int x = 0; x < picture.getWidth(); x += 2) {
                int pixel = picture.getPixel(x, y);
                if (Color.alpha(pixel) == 255 && !CutToolRun.near(texture, pixel)) {
                    count++;
                }
            }
        }
        return count;
    }
}
