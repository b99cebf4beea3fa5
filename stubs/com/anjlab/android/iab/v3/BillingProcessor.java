// Stand-in for anjlab's BillingProcessor (Google Play billing): nothing is paid, so every
// subscribe ends as cancelled by the user. Answers come on the main thread.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BillingProcessor {

    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final Map<String, PurchaseInfo> purchased = new HashMap<>();

    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
    }

    /** Test-only hook, never called by the app: from now on subscribe(productId) reports info. */
    public static void markPurchased(String productId, PurchaseInfo info) {
        purchased.put(productId, info);
    }

    /**
     * Always true in this stub; anjlab's version asks the device whether the Play billing service
     * is present.
     */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public void initialize() {
        mainHandler.post(() -> handler.onBillingInitialized());
    }

    public boolean isSubscriptionUpdateSupported() {
        return true;
    }

    public void subscribe(Activity activity, final String productId) {
        final PurchaseInfo info = purchased.get(productId);
        if (info != null) {
            mainHandler.post(() -> handler.onProductPurchased(productId, info));
        } else {
            mainHandler.post(() -> handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null));
        }
    }

    public void release() {}

    public interface IBillingHandler {

        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
