/*
 * Robolectric tests of CrossPlatformAdsActivity. The ad list is stored with ObjectFileStore under
 * adsInfoFile before the screen opens, and open builds the screen from an explicit intent through
 * setup. One test saves a single ad and checks that its name is shown. The other saves no list and
 * checks that the close button appears after the countdown and closes the screen.
 */
package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.userdata.FaceItem;
import com.km.userdata.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The promotion screen shows an app from the saved ad list, whatever its length, and can be
 * closed after its countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPlatformAdsActivityTest {

    private Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossPlatformAdsActivity.class);
        return Robolectric.buildActivity(CrossPlatformAdsActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheOnlySavedAd() {
        FaceItem ad = new FaceItem();
        // The value given to setFaceImage is the one the screen shows as the app's name.
        ad.setFaceImage("Collage Maker");
        ad.setFaceTag("Make collages");
        ad.setFaceThumb("com.example.collage");
        ad.setFaceCategory("file:///none.mp4");
        ArrayList<FaceItem> ads = new ArrayList<>();
        ads.add(ad);
        UserData userData = new UserData();
        userData.setAds(ads);
        // The list is saved before open(), so the screen finds it when it is created.
        ObjectFileStore.saveSerializable(RuntimeEnvironment.getApplication(), userData,
                ObjectFileStore.adsInfoFile);

        Activity activity = open();
        assertEquals("Collage Maker",
                ((TextView) activity.findViewById(R.id.text_view_app_name)).getText().toString());
    }

    @Test
    public void withoutAdsItStillClosesAfterTheCountdown() {
        Activity activity = open();
        View close = activity.findViewById(R.id.image_view_close);
        // The close button starts hidden, so the countdown is the only way to reveal it.
        assertEquals(View.GONE, close.getVisibility());

        // idleFor moves the paused main looper's clock ahead by 3 seconds and runs every task
        // posted for that span, which includes the reveal of the close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
