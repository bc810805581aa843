/*
 * Opens a title-less WebView screen showing the page whose URL arrives in the "license" extra,
 * with JavaScript enabled. The close button just finishes.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.km.cutpaste.utim.R;

public class PhotoLicenseActivity extends Activity {

    private WebView webView;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_photo_license);

        webView = findViewById(R.id.webview_license);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        String licenseUrl = getIntent().getStringExtra("license");
        // A missing extra leaves the WebView blank rather than failing.
        if (licenseUrl != null) {
            webView.loadUrl(licenseUrl);
        }
    }

    /**
     * Click handler that closes the license screen.
     */
    public void onClickClose(View view) {
        finish();
    }
}
