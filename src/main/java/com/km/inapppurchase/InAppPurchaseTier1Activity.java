/*
 * Shows a plan picker and hands the chosen product id back to the caller in the result Intent
 * extra "purcaseType"; it never starts a purchase itself. onCreate wires the three plan rows, the
 * links and the close button, starts a three-second countdown that holds back the close button and
 * the back key, and binds to the Play billing service. Once the service connects, SkuDetailsLoader
 * runs in the background and its callback calls updatePrices, which fills in the price texts. If
 * PreferenceHelper reports offer time left, the prices are shown struck through, an offer timer
 * runs, and isDiscountOffer makes the purchase methods return discounted ids. The stored tier
 * picks which set of ids is shown and returned.
 */
package com.km.inapppurchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.vending.billing.IInAppBillingService;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.util.concurrent.TimeUnit;

public class InAppPurchaseTier1Activity extends AppCompatActivity {

    /**
     * Set in onServiceConnected and cleared on disconnect; onDestroy unbinds only while this is
     * non-null.
     */
    private IInAppBillingService mService;
    /**
     * The names do not match the rows they fill: tv_weeklyt1 is the one-time row, tv_monthlyt1 the
     * yearly or monthly row, and tv_yearlyt1 the free-trial weekly row, as the ids assigned in
     * onCreate show.
     */
    private TextView tv_weeklyt1, tv_monthlyt1, tv_yearlyt1, tv_upgrade,
            tv_restore, tv_subscriptioninfo;
    private RadioButton radioButton_free_trial, radioButton_lifetime,radioButton_yearly_purchase;
    private View rl_free_trial, rl_liFetime,rl_yearly_purchase;
    private ImageView imageViewClose;
    private LinearLayout layoutTimer, layoutRestore;
    private TextView txt_timer, counter;
    /**
     * Stays null unless startOfferTimer runs, which is why onDestroy checks it before cancelling.
     */
    private CountDownTimer timer;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main looper and the countdown runnables may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before the screen can be closed; 3 takes three one-second ticks to reach 0, and
     * then both the close icon and the back key start working.
     */
    private int countdown = 3;
    /**
     * Only startOfferTimer sets this to true, and nothing resets it; the three purchase methods
     * read it to choose between regular and discounted ids.
     */
    private boolean isDiscountOffer=false;

    static {
        // Lets AppCompat inflate vector drawables from resources on platform versions without
        // native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchases_tier1);

        radioButton_lifetime = findViewById(R.id.radio_button_lifetime_purchase);
        radioButton_free_trial = findViewById(R.id.radio_button_free_trial);
        radioButton_yearly_purchase = findViewById(R.id.radio_button_yearly_purchase);
        imageViewClose = findViewById(R.id.image_view_close);
        counter = findViewById(R.id.text_view_counter);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        rl_free_trial = findViewById(R.id.rl_free_trial);
        rl_liFetime = findViewById(R.id.rl_lifetime_purchase);
        rl_yearly_purchase = findViewById(R.id.rl_yearly_purchase);
        txt_timer = findViewById(R.id.txtTimer);
        layoutTimer = findViewById(R.id.layoutTimer);
        layoutRestore = findViewById(R.id.layoutRestore);
        layoutRestore.setVisibility(View.VISIBLE);

        tv_weeklyt1 = findViewById(R.id.txt_one_time);
        tv_monthlyt1 = findViewById(R.id.txt_yearly);
        tv_yearlyt1 = findViewById(R.id.txt_free_trail);
        tv_subscriptioninfo = findViewById(R.id.tv_subscription_info);
        tv_upgrade = findViewById(R.id.tv_upgrade_yearly);
        tv_restore = findViewById(R.id.txtRestore);


        // The restore label is stored as HTML; from Android N on, fromHtml needs a mode flag, and
        // older versions have only the one-argument form.
        String text = getString(R.string.txt_click_here_to_restore_purchases);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            tv_restore.setText(result);
        } else {
            Spanned result = Html.fromHtml(text);
            tv_restore.setText(result);
        }

        tv_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns "cutpaste.restore" as the type, so the caller runs the restore flow
                // instead of a purchase.
                intent.putExtra("purcaseType", "cutpaste.restore");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Hidden until showStrikethroughPrices reveals it during an active offer.
        layoutTimer.setVisibility(View.GONE);

        // Tapping anywhere on a row checks its radio button and runs the same handler as a direct
        // tap on the button, which clears the other two.
        rl_free_trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton_free_trial.setChecked(true);
                onRadioButtonClicked(radioButton_free_trial);
            }
        });

        rl_liFetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton_lifetime.setChecked(true);
                onRadioButtonClicked(radioButton_lifetime);
            }
        });

        rl_yearly_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton_yearly_purchase.setChecked(true);
                onRadioButtonClicked(radioButton_yearly_purchase);
            }
        });

        // The close icon shows only after this countdown reaches zero.
        startCountdown();

        final TextView privacy = findViewById(R.id.txt_privacy);
        final TextView terms = findViewById(R.id.txt_terms);
        final TextView cancelSubscription = findViewById(R.id.txt_cancel_subscription);

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(browserIntent);
            }
        });

        cancelSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cancel_url)));
                startActivity(browserIntent);
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url)));
                startActivity(browserIntent);
            }
        });

        // Free trial is preselected, so onClickSelectUpgrade goes to purchaseWeekly if the user
        // never changes the choice.
        radioButton_free_trial.setChecked(true);

        // The explicit package limits the binding to the Play Store's service; the connection
        // arrives later in mServiceConn, so until then the rows keep their layout texts.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

    }

    /**
     * Uses THREAD_POOL_EXECUTOR so the loader runs in parallel rather than waiting behind other
     * AsyncTasks on the default serial executor; prices are redrawn only when the listener fires.
     */
    private void queryPrices() {
        new SkuDetailsLoader(this, mService, new SkuDetailsLoader.SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded() {
                // Called when SKU details are loaded
                updatePrices();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Formats each row from string resources with InAppPurchaseHelper.getPriceText for the tier's
     * ids; tier1 shows a yearly plan in the third row, and any other tier shows a monthly plan.
     */
    private void updatePrices() {
        Log.e("km", "tier :" + PreferenceHelper.getTier(this));
        if (PreferenceHelper.getIapTier(this).equals("tier1")) {

            tv_yearlyt1.setText(String.format(getString(R.string.txt_iap_weeklyrate_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
            tv_weeklyt1.setText(String.format(getString(R.string.txt_iap_onetime_rate_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime04")));
            tv_monthlyt1.setText(String.format(getString(R.string.txt_iap_yearly_rate_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.yearly04")));
            tv_upgrade.setText(R.string.yearly_subscription);
            tv_subscriptioninfo.setText(String.format(getString(R.string.week_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));

        } else {

            tv_yearlyt1.setText(String.format(getString(R.string.txt_iap_weeklyrate_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
            tv_weeklyt1.setText(String.format(getString(R.string.txt_iap_onetime_rate_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime02")));
            tv_monthlyt1.setText(String.format(getString(R.string.txt_iap_monthly_rate), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.monthly03")));
            tv_upgrade.setText(R.string.monthly_subscription);
            tv_subscriptioninfo.setText(String.format(getString(R.string.week_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
        }


        // The remaining time is in milliseconds, because it goes straight to CountDownTimer; a
        // positive value overwrites the row texts set just above.
        long timeLeft = PreferenceHelper.getOfferCooldownRemaining(this);
        Log.v("KM","Offer Time left ="+timeLeft);
        if (timeLeft > 0) {
            showStrikethroughPrices();
            startOfferTimer(timeLeft);
        }
    }

    /**
     * Switches the header to the discount layout and marks the offer active before the timer
     * starts, so a purchase made during the offer returns discounted ids.
     */
    private void startOfferTimer(long time){
        isDiscountOffer=true;

        findViewById(R.id.text_view_get_premium).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_discount).setVisibility(View.VISIBLE);

        // Ticks once per second for the remaining offer time.
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows minutes and seconds modulo an hour: 125000 ms gives 2 minutes and 125 -
                // 120 = 5 seconds, " 02 Minutes  05  Seconds "; with 3725000 ms the hour is
                // dropped and the text again reads 02 minutes and 05 seconds.
                txt_timer.setText(String.format(
                        " %02d Minutes  %02d  Seconds "
                        ,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                ) + getString(R.string.txt_iap_offer_left_to_upgrade));
            }

            @Override
            public void onFinish() {
                // Closes the screen when the offer expires without calling setResult, so the
                // caller gets the default cancelled result.
                finish();
            }
        }.start();
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // asInterface converts the raw binder into the billing interface; prices are queried
            // only when this gives a usable interface.
            mService = IInAppBillingService.Stub.asInterface(service);

            if (mService != null) {
                queryPrices();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the offer timer so that onTick and onFinish cannot run after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mService != null) {
            unbindService(mServiceConn);
        }
        super.onDestroy();
    }

    /**
     * Always uses the tier1 ids, whatever the stored tier. The strike covers the leading
     * characters, as many as the regular price has: a regular price text of length 5 strikes
     * characters 0 to 4, and the discounted price formatted after it stays plain.
     */
    private void showStrikethroughPrices() {
        layoutTimer.setVisibility(View.VISIBLE);
        int weekOff = InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07").length();
        SpannableString originalWeekPrice = new SpannableString(String.format(getString(R.string.txt_iap_weeklyrate_offer_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07"),
                InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly08")));
        originalWeekPrice.setSpan(new StrikethroughSpan(), 0, weekOff, 0);
        tv_yearlyt1.setText(originalWeekPrice);


        int yearOff = InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.yearly04").length();
        SpannableString originalYearPrice = new SpannableString(String.format(getString(R.string.txt_iap_yearly_rate_offer_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.yearly04"),
                InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.yearly05")));
        originalYearPrice.setSpan(new StrikethroughSpan(), 0, yearOff, 0);
        tv_monthlyt1.setText(originalYearPrice);

        int lifeTimeOff = InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime04").length();
        SpannableString originalLifetimePrice = new SpannableString(String.format(getString(R.string.txt_iap_onetime_rate_offer_tier1), InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime04"),
                InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime05")));
        originalLifetimePrice.setSpan(new StrikethroughSpan(), 0, lifeTimeOff, 0);
        tv_weeklyt1.setText(originalLifetimePrice);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow follows the same countdown rule as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so back does nothing while the countdown runs; after it ends, back
     * returns "freetrail.show.dialog" instead of simply closing.
     */
    @Override
    public void onBackPressed() {
        if(countdown <=0)
            finishWithFreeTrial();
    }

    /**
     * RESULT_OK with this type tells the caller to show its free-trial dialog.
     */
    private void finishWithFreeTrial() {
        Intent intent = new Intent();
        intent.putExtra("purcaseType", "freetrail.show.dialog");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps exactly one of the three buttons checked, gives the chosen row a light grey background
     * and the others white, and rewrites the summary text with the price of the chosen plan for
     * the current tier.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            // For a row tap, setChecked(true) has already run, so checked is true and this branch
            // executes.
            case R.id.radio_button_free_trial:
                if (checked) {
                    if (PreferenceHelper.getTier(this).equals("tier1")) {
                        tv_subscriptioninfo.setText(String.format(getString(R.string.week_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly07")));
                    } else {
                        tv_subscriptioninfo.setText(String.format(getString(R.string.week_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.weekly05")));
                    }
                    radioButton_lifetime.setChecked(false);
                    radioButton_yearly_purchase.setChecked(false);
                    radioButton_free_trial.setChecked(true);
                    rl_free_trial.setBackgroundColor(Color.parseColor("#ebebeb"));
                    rl_liFetime.setBackgroundColor(getResources().getColor(R.color.white));
                    rl_yearly_purchase.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;

            case R.id.radio_button_lifetime_purchase:
                if (checked) {
                    if (PreferenceHelper.getTier(this).equals("tier1")) {
                        tv_subscriptioninfo.setText(String.format(getString(R.string.lifetime_subscription_info),InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime04")));
                    } else {
                        tv_subscriptioninfo.setText(String.format(getString(R.string.lifetime_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.onetime02")));
                    }
                    radioButton_lifetime.setChecked(true);
                    radioButton_free_trial.setChecked(false);
                    radioButton_yearly_purchase.setChecked(false);
                    rl_liFetime.setBackgroundColor(Color.parseColor("#ebebeb"));
                    rl_free_trial.setBackgroundColor(getResources().getColor(R.color.white));
                    rl_yearly_purchase.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;

            // The third row is a yearly plan for tier1 and a monthly plan otherwise, which matches
            // purchaseYearly.
            case R.id.radio_button_yearly_purchase:
                if (checked) {
                    if (PreferenceHelper.getTier(this).equals("tier1")) {
                        tv_subscriptioninfo.setText(String.format(getString(R.string.yearly_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.yearly04")));
                    } else {
                        tv_subscriptioninfo.setText(String.format(getString(R.string.monthly_subscription_info), InAppPurchaseHelper.getPriceText(this, "cutpaste.subscription.monthly03")));
                    }

                    radioButton_lifetime.setChecked(false);
                    radioButton_free_trial.setChecked(false);
                    radioButton_yearly_purchase.setChecked(true);
                    rl_yearly_purchase.setBackgroundColor(Color.parseColor("#ebebeb"));
                    rl_free_trial.setBackgroundColor(getResources().getColor(R.color.white));
                    rl_liFetime.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;
        }
    }
    /**
     * Each run re-posts itself after 1000 ms until countdown reaches 0: 3 → 2 → 1 → 0, after which
     * the counter hides and the close icon appears.
     */
    private void startCountdown() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown = countdown - 1;
                counter.setText("" + countdown);
                if (countdown <= 0) {
                    counter.setVisibility(View.GONE);
                    imageViewClose.setVisibility(View.VISIBLE);

                } else {
                    startCountdown();
                }
            }
        }, 1000);
    }
    /**
     * Dispatches on whichever radio button is checked; if none is checked, it does nothing.
     */
    public void onClickSelectUpgrade(View view) {
        if(radioButton_free_trial.isChecked()){
            purchaseWeekly();
        } else if(radioButton_lifetime.isChecked()){
            purchaseLifetime();
        } else if(radioButton_yearly_purchase.isChecked()){
            purchaseYearly();
        }
    }

    /**
     * Tier1 returns weekly08 during the offer and weekly07 otherwise; other tiers return weekly05
     * in both cases.
     */
    private void purchaseWeekly() {
        Intent intent = new Intent();
        if(isDiscountOffer) {
            if (PreferenceHelper.getTier(this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.subscription.weekly08");
            } else {
                intent.putExtra("purcaseType", "cutpaste.subscription.weekly05");
            }
        } else {
            if(PreferenceHelper.getTier(this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.subscription.weekly07");
            } else {
                intent.putExtra("purcaseType", "cutpaste.subscription.weekly05");
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Tier1 returns onetime05 during the offer and onetime04 otherwise; other tiers return
     * onetime03 and onetime02.
     */
    private void purchaseLifetime() {
        Intent intent = new Intent();
        if(isDiscountOffer) {
            if (PreferenceHelper.getTier(this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.onetime05");
            } else {
                intent.putExtra("purcaseType", "cutpaste.onetime03");
            }
        } else {
            if(PreferenceHelper.getTier(this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.onetime04");
            } else {
                intent.putExtra("purcaseType", "cutpaste.onetime02");
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Tier1 returns yearly05 or yearly04; other tiers get monthly ids instead, monthly04 during
     * the offer and monthly03 otherwise.
     */
    private void purchaseYearly() {
        Intent intent = new Intent();
        if(isDiscountOffer) {
            if (PreferenceHelper.getTier(this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.subscription.yearly05");
            } else {
                intent.putExtra("purcaseType", "cutpaste.subscription.monthly04");
            }
        } else {
            if(PreferenceHelper.getTier(this).equals("tier1")) {
                intent.putExtra("purcaseType", "cutpaste.subscription.yearly04");
            } else {
                intent.putExtra("purcaseType", "cutpaste.subscription.monthly03");
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
