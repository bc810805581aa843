/*
 * Exercises InAppPurchaseHelper under Robolectric with a hand-written billing stub. The paywall
 * tests check which purchase screen showPurchaseScreen opens, chosen by the stored tier, and what
 * the options screen returns. The billing tests pass a null service, the interface from
 * Stub.asInterface(null), or a PlayAccount, then check whether the stored purchase flag, order id
 * and prices change. PlayAccount answers getPurchases and getSkuDetails with bundles of JSON
 * strings shaped like Play's, so the helper's parsing runs on realistic data.
 */
package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The purchase state and the paywall: what makes the user paid, and what does not.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseHelperTest {

    /**
     * Preferences the helper writes, such as the purchase flag and the order id, are read back
     * through this same application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The billing service the screens get when Play is not there to bind. */
    private final IInAppBillingService unpaid = IInAppBillingService.Stub.asInterface(null);

    @Test
    public void paywallReturnsTheChosenPlan() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // 104 is only checked to come back as the request code of the started activity.
        InAppPurchaseHelper.showPurchaseScreen(caller, 104);

        ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(104, opened.requestCode);
        assertEquals(InAppPurchaseOptionsActivity.class.getName(),
                opened.intent.getComponent().getClassName());

        // The paywall is built from the very intent the helper started, so any extras it set reach
        // the screen.
        Activity paywall = Robolectric.buildActivity(InAppPurchaseOptionsActivity.class,
                opened.intent).setup().get();
        paywall.findViewById(R.id.btn_monthly_purchase).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        // The chosen plan's sku is returned in the "purcaseType" extra.
        assertEquals("cutpaste.subscription.weekly04",
                shadowOf(paywall).getResultIntent().getStringExtra("purcaseType"));
    }

    @Test
    public void tier1UsersGetTheTier1Paywall() {
        // The stored tier selects the paywall class: with "tier1" the helper opens
        // InAppPurchaseTier1Activity in place of the options screen.
        PreferenceHelper.setIapTier(context, "tier1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InAppPurchaseHelper.showPurchaseScreen(caller, 104);
        assertEquals(InAppPurchaseTier1Activity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingWithoutPlayLeavesTheUserUnpaid() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither a service from asInterface(null) nor a null service may start a buy flow, so
        // nothing is launched for result and no purchase is stored.
        InAppPurchaseHelper.purchase(unpaid, caller, "cutpaste.subscription.weekly05");
        InAppPurchaseHelper.purchase(null, caller, "cutpaste.onetime02");

        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        // Restoring without a service to query reports false and leaves hasPurchased false and the
        // order id null.
        assertFalse(InAppPurchaseHelper.restorePurchase(unpaid, caller));
        assertFalse(InAppPurchaseHelper.hasPurchased(context));
        assertNull(InAppPurchaseHelper.getOrderId(context));
    }

    @Test
    public void onlyABoundServiceOwningNothingRevokes() {
        // Only a test makes the user paid.
        InAppPurchaseHelper.setPurchased(context, true);

        // With the purchase flag set, a null or unbound service keeps the user paid, as does an
        // account owning the subscription; only PlayAccount(false), whose getPurchases lists
        // nothing, turns the answer to false.
        assertTrue(InAppPurchaseHelper.isSubscriptionActive(null, context));
        assertTrue(InAppPurchaseHelper.isSubscriptionActive(unpaid, context));
        assertTrue(InAppPurchaseHelper.isSubscriptionActive(new PlayAccount(true), context));
        assertFalse(InAppPurchaseHelper.isSubscriptionActive(new PlayAccount(false), context));
    }

    @Test
    public void restoreFindsAnOwnedPurchase() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // PlayAccount(true) lists one owned subscription, so restore stores the purchase and its
        // orderId "GPA.1" taken from the JSON.
        assertTrue(InAppPurchaseHelper.restorePurchase(new PlayAccount(true), caller));
        assertTrue(InAppPurchaseHelper.hasPurchased(context));
        assertEquals("GPA.1", InAppPurchaseHelper.getOrderId(context));
    }

    @Test
    public void pricesComeFromPlay() throws Exception {
        // Before any sku details are loaded, the price text falls back to the txt_price_unknown
        // string.
        assertEquals(context.getString(R.string.txt_price_unknown),
                InAppPurchaseHelper.getPriceText(context, "cutpaste.subscription.weekly05"));
        // An account owning nothing still answers the subs details query, so "$2.99" is then
        // returned for weekly05.
        InAppPurchaseHelper.loadSkuDetails(new PlayAccount(false), context);
        assertEquals("$2.99",
                InAppPurchaseHelper.getPriceText(context, "cutpaste.subscription.weekly05"));
    }

    /**
     * A bound Play service for a user with billing: owning the weekly subscription or nothing.
     * It lives among the tests alone.
     */
    private static class PlayAccount extends IInAppBillingService.Stub {
        /**
         * Whether getPurchases reports the weekly05 subscription as owned.
         */
        private final boolean owns;

        PlayAccount(boolean owns) {
            this.owns = owns;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is Play billing's OK response code, so billing counts as supported for any API
            // version and type.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            // The reply holds RESPONSE_CODE 0 and a DETAILS_LIST of JSON strings; only a "subs"
            // query gets the weekly05 entry, any other type an empty list.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            ArrayList<String> details = new ArrayList<>();
            if (type.equals("subs")) {
                details.add("{\"productId\":\"cutpaste.subscription.weekly05\",\"price\":\"$2.99\"}");
            }
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            // Any call fails with UnsupportedOperationException, so a test that reaches the buy
            // flow on this stub errors out.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                                   String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            ArrayList<String> data = new ArrayList<>();
            // Only a subs query on an owning account returns the purchase JSON with orderId
            // "GPA.1"; otherwise INAPP_PURCHASE_DATA_LIST is empty, and no continuation token is
            // ever returned, so the list is one page.
            if (owns && type.equals("subs")) {
                data.add("{\"orderId\":\"GPA.1\",\"productId\":\"cutpaste.subscription.weekly05\"}");
            }
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return answer;
        }
    }
}
