/*
 * Offers three purchase choices and hands the chosen product string back to the caller in the
 * result extra "purcaseType", finishing right after any choice. onCreate fills the button labels
 * from InAppPurchaseHelper.getPriceText and binds the billing service; once connected, a
 * SkuDetailsLoader runs and its callback fills the labels again. While PreferenceHelper reports
 * offer time remaining, labels pair a struck-through regular price with an offer price, a
 * countdown runs, and offerActive makes each subscribe handler return the offer product. Close and
 * back return "freetrail.show.dialog", restore returns "cutpaste.restore", and the countdown
 * ending finishes with no result set.
 */
package com.km.inapppurchase;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.vending.billing.IInAppBillingService;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.util.concurrent.TimeUnit;

public class InAppPurchaseOptionsActivity extends AppCompatActivity {

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; onDestroy unbinds only
     * while it is non-null.
     */
    private IInAppBillingService billingService;

    private Button monthlyButton;
    private Button yearlyButton;
    private Button oneTimeButton;
    private LinearLayout restoreLayout, timerLayout;
    private TextView offerText;

    /**
     * Set when the countdown starts and never cleared here; it picks which product string each
     * subscribe handler returns.
     */
    private boolean offerActive = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // Stub.asInterface returns null for a null binder, so products are queried only with a
            // usable service.
            if (billingService != null){
                queryProducts();
            }
        }
    };


    /**
     * Exists only once an offer countdown has been started; onDestroy cancels it.
     */
    private CountDownTimer offerTimer;
    TextView timerText;
    TextView restoreText;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables can be used from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_in_app_purchase_options);


        monthlyButton = (Button)findViewById(R.id.btn_monthly_purchase);
        yearlyButton = (Button)findViewById(R.id.btn_yearly_purchase);
        oneTimeButton = (Button)findViewById(R.id.btn_one_time_purchase);
        offerText = (TextView) findViewById(R.id.txtProText);
        restoreLayout = (LinearLayout) findViewById(R.id.layoutRestore);
        timerLayout = (LinearLayout) findViewById(R.id.layoutTimer);

        // This first fill uses whatever getPriceText returns before the billing service connects;
        // queryProducts repeats it after loading.
        updatePrices();

        TextView privacy = (TextView) findViewById(R.id.txt_privacy);
        TextView terms = (TextView) findViewById(R.id.txt_terms);
        TextView cancel = (TextView) findViewById(R.id.txt_cancel_subscription);

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.privacy_url)));
                startActivity(i);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.cancel_url)));
                startActivity(i);
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.terms_url)));
                startActivity(i);
            }
        });

        timerText = (TextView) findViewById(R.id.txtTimer);
        restoreText = (TextView)findViewById(R.id.txtRestore);
        String restrore = getString(R.string.txt_click_here_to_restore_purchases);

        // The flags overload of Html.fromHtml exists only from API 24, so older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            Spanned body = Html.fromHtml(restrore,Html.FROM_HTML_MODE_LEGACY);
            restoreText.setText(body);
        } else {
            Spanned body = Html.fromHtml(restrore);
            restoreText.setText(body);
        }

        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore is not performed here; the caller receives "cutpaste.restore" and
                // handles it.
                Intent intent = new Intent();
                intent.putExtra("purcaseType", "cutpaste.restore");
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        // Default state: restore link shown, countdown hidden.
        timerLayout.setVisibility(View.GONE);
        restoreLayout.setVisibility(View.VISIBLE);

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires from API 21;
        // BIND_AUTO_CREATE starts the service if it is not running.
        intent.setPackage("com.android.vending");
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);


    }

    private void queryProducts(){
        SkuDetailsLoader loader = new SkuDetailsLoader(this, billingService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {
                updatePrices();
            }
        });
        // Runs the loader on the shared thread pool, off the main thread; its callback re-runs
        // updatePrices.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updatePrices(){

        // monthlyButton shows the weekly04 price, yearlyButton the monthly03 price and
        // oneTimeButton the onetime02 price, the strings the subscribe handlers return when no
        // offer is active.
        String weeklyRate = String.format(getString(R.string.txt_iap_weeklyrate), InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.weekly04"));
        monthlyButton.setText(weeklyRate);
        String monthlyRate = String.format(getString(R.string.txt_iap_monthly_rate), InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.monthly03"));
        yearlyButton.setText(monthlyRate);

        String onetimeRate = String.format(getString(R.string.txt_iap_onetime_rate), InAppPurchaseHelper.getPriceText(this,"cutpaste.onetime02"));
        oneTimeButton.setText(onetimeRate);

        TextView subInfoText = (TextView)findViewById(R.id.tv_subscription_info);
        String tier = PreferenceHelper.getIapTier(this);
        // Only the exact value "tier1" shows the weekly07 price; any other tier gets the fixed
        // tier2 text with no price.
        if(tier.equals("tier1")){
            String info1 = String.format(getString(R.string.week_subscription_info), InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.weekly07"));
            subInfoText.setText(info1);
        }else {
            subInfoText.setText(getString(R.string.week_subscription_tier2_info));
        }

        long remaining = PreferenceHelper.getOfferCooldownRemaining(this);
        Log.v("KM","Offer Time left ="+remaining);

        // A positive remainder in milliseconds means an offer is running; zero or less keeps the
        // regular labels.
        if(remaining > 0){
            showOfferPrices();
            startOfferTimer(remaining);
        }
    }


    private void startOfferTimer(long remaining){
        offerActive = true;
         offerTimer = new CountDownTimer(remaining, 1000) {

            public void onTick(long millisUntilFinished) {
                // Ticks arrive every 1000 ms; minutes are what remains after whole hours and
                // seconds after whole minutes. Example: 754000 ms gives 12 minutes and 754 − 720 =
                // 34 seconds, shown as " 12 Minutes  34  Seconds "; 3700000 ms shows 01 and 40,
                // since the full hour is dropped.
                String text = String.format(" %02d Minutes  %02d  Seconds ",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerText.setText(text + getString(R.string.txt_iap_offer_left_to_upgrade));
            }

            public void onFinish() {
                // The activity closes when the offer runs out, with no setResult call here.
                finish();
            }
        };
        offerTimer.start();


    }

    @Override
    protected void onDestroy() {
        if (offerTimer != null) {
            // Stops further onTick and onFinish calls, which would otherwise touch this destroyed
            // activity's views and call finish on it.
            offerTimer.cancel();
        }
        if (billingService != null)
            unbindService(serviceConnection);
        super.onDestroy();
    }

    private void showOfferPrices(){
        timerLayout.setVisibility(View.VISIBLE);
        restoreLayout.setVisibility(View.GONE);
        offerText.setText(getString(R.string.label_offer_title));
        offerText.setTextColor(getResources().getColor(R.color.colorSecondaryNormal));

        // Each label starts with the regular price, struck through, followed by the offer price.
        // The span covers the first N characters, N being the regular price text's length, so it
        // matches that price only when the format string begins with it; for a 5-character price,
        // characters 0 to 4 are struck.
        int originalRateLength = InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.weekly04").length();
        String weeklyRateOffer = String.format(getString(R.string.txt_iap_weeklyrate_offer), InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.weekly04"),
                InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.weekly06"));
        SpannableString weeklyRateSpan = new SpannableString(weeklyRateOffer);
        weeklyRateSpan.setSpan(new StrikethroughSpan(),0,originalRateLength,0);
        monthlyButton.setText(weeklyRateSpan);


        int MonthlyOriginalRateLength = InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.monthly03").length();
        String monthlyRateOffer = String.format(getString(R.string.txt_iap_monthly_rate_offer), InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.monthly03"),
                InAppPurchaseHelper.getPriceText(this,"cutpaste.subscription.monthly04"));
        SpannableString monthlyRateSpan = new SpannableString(monthlyRateOffer);
        monthlyRateSpan.setSpan(new StrikethroughSpan(),0,MonthlyOriginalRateLength,0);
        yearlyButton.setText(monthlyRateSpan);


        int oneTimeOriginalRateLength = InAppPurchaseHelper.getPriceText(this,"cutpaste.onetime02").length();
        String oneTimeRateOffer = String.format(getString(R.string.txt_iap_onetime_rate_offer), InAppPurchaseHelper.getPriceText(this,"cutpaste.onetime02"),
                InAppPurchaseHelper.getPriceText(this,"cutpaste.onetime03"));
        SpannableString oneTimeRateSpan = new SpannableString(oneTimeRateOffer);
        oneTimeRateSpan.setSpan(new StrikethroughSpan(),0,oneTimeOriginalRateLength,0);
        oneTimeButton.setText(oneTimeRateSpan);

    }

    /**
     * Public with a View parameter so a layout can name it as an onClick handler.
     */
    public void onClickInAppClose(View view){
        finishWithFreeTrial();
    }

    /**
     * Close and back both end here, so the caller gets "freetrail.show.dialog" rather than a plain
     * cancel.
     */
    private void finishWithFreeTrial(){
        Intent intent = new Intent();
        intent.putExtra("purcaseType", "freetrail.show.dialog");
        setResult(RESULT_OK,intent);
        finish();
    }

    public void onClickSubscribeWeekly(View view){
        Intent intent = new Intent();
        // weekly06 during an offer, weekly04 otherwise; showOfferPrices shows this same pair on
        // monthlyButton.
        if (offerActive){
            intent.putExtra("purcaseType","cutpaste.subscription.weekly06");
        } else {
            intent.putExtra("purcaseType", "cutpaste.subscription.weekly04");
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    public void onClickSubscribeMonthly(View view){
        Intent intent = new Intent();
        // monthly04 during an offer, monthly03 otherwise; the pair shown on yearlyButton.
        if (offerActive){
            intent.putExtra("purcaseType","cutpaste.subscription.monthly04");
        } else {
            intent.putExtra("purcaseType","cutpaste.subscription.monthly03");
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    public void onClickSubscribeOneTime(View view){
        Intent intent = new Intent();
        // onetime03 during an offer, onetime02 otherwise; the pair shown on oneTimeButton.
        if (offerActive){
            intent.putExtra("purcaseType","cutpaste.onetime03");
        } else {
            intent.putExtra("purcaseType","cutpaste.onetime02");
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns the same result as the close action instead of the default cancel.
        finishWithFreeTrial();
    }
}
