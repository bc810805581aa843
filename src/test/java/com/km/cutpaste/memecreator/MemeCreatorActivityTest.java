package com.km.cutpaste.memecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.memecreator.utils.Template;
import com.km.cutpaste.utim.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import server.ReplacementServerRule;

/**
 * A meme as MemeCreatorActivityOld opens it: template 1 from the template server, a top and a
 * bottom caption, style 3 (black text on white bands, the bottom band below the picture), saved
 * and shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeCreatorActivityTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void memeWithBothCaptionsIsSavedWithTheStylesBands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Template template = new Template();
        template.setTemplateId(1);
        template.setTemplateImagePath("1.png");
        template.setFaceAvail(true);
        Intent intent = new Intent(app, MemeCreatorActivity.class);
        intent.putExtra("template", template);
        intent.putExtra("baseUrl", "https://work.example/memes/");
        MemeCreatorActivity activity = Robolectric.buildActivity(MemeCreatorActivity.class, intent).setup().get();
        StickerViewMeme meme = (StickerViewMeme) activity.findViewById(R.id.stickerViewMeme);
        // The template (a yellow disc) arrives from the server.
        for (int i = 0; i < 600 && meme.getFinalBitmap().getPixel(meme.getWidth() / 2, meme.getHeight() / 2) == 0; i++) {
            idle();
        }

        ((EditText) activity.findViewById(R.id.edittext_top_text)).setText("TOP");
        ((EditText) activity.findViewById(R.id.edittext_bottom_text)).setText("BOTTOM");
        activity.findViewById(R.id.txt_meme_gallery).performClick();
        ShadowActivity.IntentForResult styles = shadowOf(activity).getNextStartedActivityForResult();
        // Taken off the plain list of started screens too, which the share screen is read from.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(MemeStylesActivity.class.getName(), styles.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(styles.intent, MemeCreatorActivity.RESULT_OK, new Intent().putExtra("value", 3));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Intent share = null;
        for (int i = 0; i < 600 && share == null; i++) {
            idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imageUrl"));

        // Saved trimmed to what is drawn: the square picture and, below it, a band 0.12 of its
        // height. The top band covers the picture's top, so its transparent corners turn white.
        int w = saved.getWidth();
        assertEquals(1.12f, saved.getHeight() / (float) w, 0.03f);
        assertNear(Color.WHITE, saved.getPixel(2, 2));
        assertNear(Color.WHITE, saved.getPixel(2, saved.getHeight() - 3));
        assertTrue("black caption text in the bottom band", hasDark(saved, w, saved.getHeight() - (int) (0.11f * w), saved.getHeight()));
        assertTrue("black caption text in the top band", hasDark(saved, w, 0, (int) (0.11f * w)));
    }

    private static boolean hasDark(Bitmap bitmap, int width, int fromY, int toY) {
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < width; x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /** The saved meme is a JPEG, so colours come back close, not exact. */
    private static void assertNear(int expected, int actual) {
        int diff = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)),
                        Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue("colour " + Integer.toHexString(actual), diff < 40);
    }
}
