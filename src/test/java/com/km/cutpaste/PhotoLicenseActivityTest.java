package com.km.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.km.cutpaste.utim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web photo's licence page opens in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoLicenseActivityTest {

    @Test
    public void showsTheLicencePage() {
        // As the paste and cut screens open it for a picked web photo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoLicenseActivity.class);
        intent.putExtra("license", "https://unsplash.com/license");
        Activity activity = Robolectric.buildActivity(PhotoLicenseActivity.class, intent)
                .setup().get();
        WebView page = activity.findViewById(R.id.webview_license);
        assertEquals("https://unsplash.com/license", shadowOf(page).getLastLoadedUrl());
    }
}
