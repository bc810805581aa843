/*
 * Stand-in for Google Play's in-app billing v3 interface, IInAppBillingService, which apps made
 * from an AIDL file that is on no Maven repository. Shaped as that AIDL would make it; the object
 * Stub.asInterface hands out answers as Play would for a user who has paid for nothing.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Play's billing service, v3. The screens bind to it and pass it to InAppPurchaseHelper and
 * SkuDetailsLoader, which call these four methods. The answers here say: nothing owned, no prices
 * known, and no purchase can start, so the app stays unpaid.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Whether billing of the given type ("inapp" or "subs") works for the app.
     *
     * @return a billing response code, 0 meaning yes
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Details (price, title) of the products listed under "ITEM_ID_LIST" in skusBundle.
     *
     * @return RESPONSE_CODE and, when it is 0, DETAILS_LIST: one JSON String per product
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    /**
     * Starts buying a product.
     *
     * @return RESPONSE_CODE and, when it is 0, BUY_INTENT: the PendingIntent of Play's buy screen
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /**
     * The products of the given type that the user owns.
     *
     * @return RESPONSE_CODE and, when it is 0, INAPP_PURCHASE_ITEM_LIST (SKUs),
     * INAPP_PURCHASE_DATA_LIST (purchase JSON) and INAPP_DATA_SIGNATURE_LIST, one entry per
     * owned product, plus INAPP_CONTINUATION_TOKEN when more remain
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * The service side of the interface, as the AIDL makes it. Its asInterface is how the screens
     * turn the IBinder from onServiceConnected into the interface.
     */
    public static abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /** Registers this object as the local answer for the interface, as the AIDL Stub does. */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the interface for a bound service. A binder that carries a local
         * implementation yields that; anything else, null included, yields the unpaid answers
         * below, since there is no Play store here for a call to reach.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Play's answers for a user who owns nothing, on a device where buying is not possible.
         * Nothing here ever reports a purchase, so the app stays unpaid.
         */
        private static final class Unpaid extends Stub {

            /** Billing response codes of v3. */
            private static final int RESULT_OK = 0;
            private static final int RESULT_BILLING_UNAVAILABLE = 3;

            /** Billing cannot be used. */
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_BILLING_UNAVAILABLE;
            }

            /**
             * Answers OK with no details, so no price is cached and the screens show their
             * fallback prices.
             */
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type,
                                        Bundle skusBundle) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return answer;
            }

            /** Answers "billing unavailable" with no BUY_INTENT, so no buy screen opens. */
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return answer;
            }

            /**
             * Answers OK with empty lists and no continuation token: the user owns nothing, so a
             * restore finds nothing and a subscription check finds none active.
             */
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return answer;
            }
        }
    }
}
