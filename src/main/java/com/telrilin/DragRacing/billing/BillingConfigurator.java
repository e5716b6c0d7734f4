package com.telrilin.DragRacing.billing;

import com.telrilin.DragRacing.billing.gutils.GooglePlayBilling;
import com.telrilin.DragRacing.menus.MainMenu;

/**
 * Holds the store the build sells through. PlatformConfigurator picks it from the platform; the
 * paying interface of MainMenu is made for it on first use.
 */
public class BillingConfigurator {

    public enum BillingProvider {
        GOOGLE, AMAZON_IAP, FORTUMO
    }

    private static BillingConfigurator instance;

    private BillingProvider currentBillingProvider;

    public static synchronized BillingConfigurator getInstance() {
        if (instance == null) {
            instance = new BillingConfigurator();
        }
        return instance;
    }

    public void setCurrentBillingProvider(BillingProvider provider) {
        currentBillingProvider = provider;
    }

    public BillingProvider getCurrentBillingProvider() {
        return currentBillingProvider;
    }

    public boolean isCurrentBilling(BillingProvider provider) {
        return currentBillingProvider == provider;
    }

    /**
     * Makes MainMenu's paying interface for the chosen store if it is not there yet, and tells
     * whether there is one. There is none before the store is chosen and the activity created,
     * and none for Fortumo, which pays through FortumoBilling.
     */
    public static synchronized boolean isInitialized() {
        if (MainMenu.mPayingInterface == null && MainMenu.instance != null) {
            BillingProvider provider = getInstance().currentBillingProvider;
            if (provider == BillingProvider.GOOGLE) {
                MainMenu.mPayingInterface = new GooglePlayBilling(MainMenu.instance);
            } else if (provider == BillingProvider.AMAZON_IAP) {
                MainMenu.mPayingInterface = new AmazonBilling(MainMenu.instance);
            }
        }
        return MainMenu.mPayingInterface != null;
    }
}
