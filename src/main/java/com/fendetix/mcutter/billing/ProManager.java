package com.fendetix.mcutter.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.vending.billing.InAppBillingService;

/**
 * Pro status, as the store's billing reports it, and the "name in title" option. Holds the one
 * listener that the screen in front registers.
 */
public final class ProManager implements InAppBillingService.PurchaseListener {
    private static final String PRO_SKU = "mcutter.pro";
    private static final String PREF_IN_TITLE = "mcutter_in_title";
    private static ProManager instance;
    private Context context;
    private ProListener listener;

    public static synchronized ProManager from(Context context) {
        if (instance == null) {
            instance = new ProManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("mcutter", Context.MODE_PRIVATE);
    }

    public boolean isPro() {
        return InAppBillingService.isPurchased(PRO_SKU);
    }

    public void purchasePro(Activity activity) {
        InAppBillingService.purchase(activity, PRO_SKU, this);
    }

    @Override
    public void onPurchaseFinished(String sku, boolean owned) {
        if (owned && listener != null) {
            listener.onProChanged();
        }
    }

    public void setProListener(ProListener listener) {
        this.listener = listener;
    }

    /**
     * Only the listener that is held is removed, so a screen that stops after the next one
     * started does not drop it.
     */
    public void removeProListener(ProListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * On by default, and always on while the user is not pro.
     */
    public boolean shouldDisplayInTitle() {
        return !isPro() || preferences(context).getBoolean(PREF_IN_TITLE, true);
    }

    public void setInTitle(Context context, boolean inTitle) {
        preferences(context).edit().putBoolean(PREF_IN_TITLE, inTitle).apply();
    }
}
