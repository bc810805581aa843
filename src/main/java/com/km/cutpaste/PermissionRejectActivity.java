/*
 * Shown after storage permission has been refused; it renders four HTML-formatted strings. The
 * enable button returns RESULT_OK and echoes the caller's "permission_request_for_feature" int, so
 * the caller can retry for the same feature. The no-thanks text returns RESULT_CANCELED. The
 * more-info text opens the privacy URL from resources.
 */
package com.km.cutpaste;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.utim.R;

public class PermissionRejectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_reject);

        initViews();
    }

    /**
     * Listeners are attached before the text is set. setText later does not remove the click
     * listener on text_view_4.
     */
    private void initViews() {
        (findViewById(R.id.button_enable_permission)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                // When extras exist without the key, getInt yields 0, and that 0 is echoed back.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    intent.putExtra("permission_request_for_feature", getIntent().getExtras().getInt("permission_request_for_feature"));
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        (findViewById(R.id.text_view_4)).setOnClickListener(new View.OnClickListener() {
            // Finishes with RESULT_CANCELED and no data, unlike the enable button.
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        final String photoEditRequire = getString(R.string.cut_paste_photos_required_storage_permission);
        final String storageNeed = getString(R.string.storage_permission_is_needed);
        final String forMoreInfo = getString(R.string.for_more_info);
        final String noThanks = getString(R.string.no_thanks_close_app);

        TextView editRequireText = findViewById(R.id.text_view_1);
        TextView storageNeedText = findViewById(R.id.text_view_2);
        TextView moreInfoText = findViewById(R.id.text_view_3);
        TextView nothinksText = findViewById(R.id.text_view_4);

        moreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.privacy_url)));
                startActivity(i);
            }
        });

        // Same API 24 split as elsewhere: flagged fromHtml on newer devices and the deprecated
        // form on older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned spanned = Html.fromHtml(photoEditRequire, Html.FROM_HTML_MODE_LEGACY);
            editRequireText.setText(spanned);
            spanned = Html.fromHtml(storageNeed, Html.FROM_HTML_MODE_LEGACY);
            storageNeedText.setText(spanned);
            spanned = Html.fromHtml(forMoreInfo, Html.FROM_HTML_MODE_LEGACY);
            moreInfoText.setText(spanned);
            spanned = Html.fromHtml(noThanks, Html.FROM_HTML_MODE_LEGACY);
            nothinksText.setText(spanned);
        } else {
            //noinspection deprecation
            Spanned spanned = Html.fromHtml(photoEditRequire);
            editRequireText.setText(spanned);
            spanned = Html.fromHtml(storageNeed);
            storageNeedText.setText(spanned);
            spanned = Html.fromHtml(forMoreInfo);
            moreInfoText.setText(spanned);
            spanned = Html.fromHtml(noThanks);
            nothinksText.setText(spanned);
        }
    }
}
