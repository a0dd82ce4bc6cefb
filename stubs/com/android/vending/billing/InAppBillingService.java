package com.android.vending.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service, which is not rebuilt here. It answers unpaid
 * and refuses every purchase: nothing is bought unless a test marks it with setPurchased.
 */
public final class InAppBillingService {
    /**
     * Told whether the item is owned once a purchase flow ends.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean owned);
    }

    private static final Set<String> purchased = new HashSet<String>();

    private InAppBillingService() {
    }

    public static synchronized boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    /**
     * No store is reached: the purchase is refused, so the item stays as it was.
     */
    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, isPurchased(sku));
    }

    /**
     * For tests only.
     */
    public static synchronized void setPurchased(String sku, boolean owned) {
        if (owned) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }
}
