/*
 * Offers a rewarded video as an alternative to buying: when RewardVideoManager reports a granted
 * reward, the screen shows a toast and returns RESULT_OK, while the close action returns
 * RESULT_CANCELED.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.km.cutpaste.utim.R;

public class InAppPurchaseWithRewardActivity extends Activity {


    private Button rewardVideoButton;
    TextView createTextView;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_in_app_purchasesrewardvideo);

        rewardVideoButton = (Button) findViewById(R.id.buttonrewardvideo);
        createTextView = findViewById(R.id.txtViewCreate);
        // Needed for links inside this text to respond to taps.
        createTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The screen sets a result and finishes only inside onRewardGranted, so it stays open until
     * the reward is granted.
     */
    public void onRewardAd(View view) {
        RewardVideoManager.getInstance(this).showAd(new RewardGrantListener() {
            @Override
            public void onRewardGranted() {
                Toast.makeText(InAppPurchaseWithRewardActivity.this, getString(R.string.video_proenabled), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    public void onClickInAppClose(View view) {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }
}
