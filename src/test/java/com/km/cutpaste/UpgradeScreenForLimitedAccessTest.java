/*
 * Robolectric test with native graphics that drives the AI cut through the upgrade gate against
 * the server rule. It records cloud consent, marks the free cuts used, writes a 200x100 blue photo
 * with a red block, and opens AICutActivity on it. It polls until UpgradeScreenForLimitedAccess is
 * started for a result and checks that no cut was saved yet. It then delivers a successful
 * purchase to the upgrade screen, checks the user is paid and the screen finishes OK, returns that
 * result to the cut, and polls the cut folder for a new decodable image.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.utim.CloudConsentDialogs;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.inapppurchase.InAppPurchaseHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServerRule;

/**
 * The AI cut past its free uses: the cut waits behind the upgrade screen, and a purchase there
 * (Play's answer to the buy flow) makes the user paid and lets the cut through to the cut folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeScreenForLimitedAccessTest {
    @ClassRule
    public static final ReplacementServerRule SERVER = new ReplacementServerRule();

    @Test
    public void purchaseOnTheUpgradeScreenLetsTheCutThrough() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Consent is stored before the cut screen opens.
        CloudConsentDialogs.CloudConsentPrefs.setUserAgreed(app, true);
        // The three free cuts are used up.
        ImageUtils.writeData("3");
        // The red block covers x 40 to 79 and y 20 to 79 of the blue photo, giving the cut a
        // distinct subject.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(CutToolRun.BLUE);
        for (int y = 20; y < 80; y++) {
            for (int x = 40; x < 80; x++) {
                photo.setPixel(x, y, CutToolRun.RED);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "subject.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(EditorConfig.cutDir).mkdirs();
        // Snapshot of the names already in the folder; any name outside it later counts as the new
        // cut. The mkdirs just above keeps list() from returning null for a missing folder.
        List<String> before = Arrays.asList(new File(EditorConfig.cutDir).list());

        Intent intent = new Intent(app, AICutActivity.class).putExtra("url", file.getPath());
        AICutActivity cut = Robolectric.buildActivity(AICutActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult gate = null;
        // Same polling pattern as elsewhere: up to 200 rounds of a 50 ms sleep followed by a
        // main-looper idle.
        for (int i = 0; i < 200 && gate == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            gate = shadowOf(cut).getNextStartedActivityForResult();
        }
        assertEquals(UpgradeScreenForLimitedAccess.class.getName(), gate.intent.getComponent().getClassName());
        // The extra wait and idle give any pending save time to run, so an unchanged file count
        // shows nothing was written while the cut was gated.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before.size(), new File(EditorConfig.cutDir).list().length);

        UpgradeScreenForLimitedAccess upgrade = Robolectric.buildActivity(UpgradeScreenForLimitedAccess.class, gate.intent).setup().get();
        Intent bought = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"cutpaste.subscription.weekly05\",\"orderId\":\"GPA.1\"}");
        // onActivityResult is protected on Activity, so reflection calls it directly. The test
        // relies on the screen treating request code 2001 as its purchase request. The reply is
        // shaped like a Play billing answer: RESPONSE_CODE 0 for success plus purchase JSON with a
        // product id and an order id.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(upgrade, 2001, Activity.RESULT_OK, bought);
        assertTrue(InAppPurchaseHelper.hasPurchased(app));
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        assertTrue(upgrade.isFinishing());

        // The upgrade's OK result goes back to the cut's pending request with no data intent.
        shadowOf(cut).receiveResult(gate.intent, Activity.RESULT_OK, null);
        Bitmap saved = null;
        for (int i = 0; i < 200 && saved == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The folder is listed again each round. A new name whose decode fails leaves saved
            // null, so polling continues until a readable file appears or the rounds run out.
            for (File made : new File(EditorConfig.cutDir).listFiles()) {
                if (!before.contains(made.getName())) {
                    saved = BitmapFactory.decodeFile(made.getPath());
                }
            }
        }
        assertNotNull(saved);
    }
}
