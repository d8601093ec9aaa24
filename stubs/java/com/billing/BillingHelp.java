/**
 * Stand-in for the maker's billing library: no store connection; the user is unpaid
 * (isPremium false) unless a test sets the premium field.
 */
package com.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingHelp {

    private static BillingHelp instance;

    /**
     * Premium state; stays false here since nothing can be bought.
     */
    public boolean premium = false;
    List<String> benefits = new ArrayList<>();
    private boolean initialized = false;

    public static BillingHelp getInstance() {
        if (instance == null) {
            instance = new BillingHelp();
        }
        return instance;
    }

    public static boolean isBillingEnabledForApp(Context context) {
        return true;
    }

    public static boolean isBillingBeingRemoved(Context context) {
        return false;
    }

    public void setBenefits(List<String> benefits) {
        this.benefits = benefits;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Activity activity) {
        initialized = true;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isPremiumEnabled(Context context) {
        return true;
    }

    public void openFeatureExplainer(Activity activity) {
        activity.startActivity(new Intent(activity, FeatureExplainerBillingActivityNative.class));
    }

    public void destroy() {
        initialized = false;
    }
}
