/*
 * Turns the build-time platform choice into a set of feature flags and a billing provider. When
 * setup() runs as a SetupListener, getCurrentPlatform() reads the "Platforms" system property, and
 * setCurrentPlatform() picks a BillingConfigurator provider and sets each flag through chained
 * private setters. Other code reads the flags through the public getters, which return false until
 * setup() has run. isConfigurationFeature() separately tests switches listed in the
 * "ConfigurationFeature" system property and reads that property anew on every call.
 */
package com.telrilin.utils;

import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import com.telrilin.DragRacing.billing.BillingConfigurator;

public class PlatformConfigurator extends AppHandler implements SetupListener {
	private static final boolean ENABLED = true;
	private static final boolean DISABLED = false;
	
	
	/**
	 * These flags start false. Only setCurrentPlatform writes them, except isOfflineMode, which
	 * the public setOfflineMode can also change.
	 */
	private boolean isRateUsEnabled;
	private boolean isCrossPromotionEnabled;
	private boolean isEventsEnabled;
	private boolean isPlayServicesEnabled;
	private boolean isMonetizationEnabled;
	private boolean isFreeTouaregPromoEnabled;
	private boolean isOfflineMode;
	
	/**
	 * Optional switches named in the comma-separated "ConfigurationFeature" system property. A
	 * switch counts as on when its enum name appears among the split entries.
	 */
	public static enum ConfigurationFeature {
		NO_SHOP_SCREEN, GOOGLE_PLUS_CLOUD_SAVE, CASH_BASE_ARRAY_DATA,
		MOCK_B, MOCK_ADS, BEAUDIENCE,
		
		DEBUG1, EMULATE_ACHIEVEMENTS, MEMORY_DEBUG, TEST_MAPPING,
		DEBUG2,
		DEBUG_SP,
		OLD_SP,
		DEBUG_FLURRY,
		DISABLE_CLOUD_SAVE,
		IRONSRC_ADS,
		DISABLE_PVP,
		DISABLE_FRIENDS,
		DISABLE_PROLEAGUA,
		DISABLE_RECORDS,
		DISABLE_ADS,
		;
	}
	/**
	 * Returns true as soon as any given feature is on, checking them in argument order. With no
	 * arguments it returns false.
	 */
	public static boolean isConfigurationFeature(ConfigurationFeature ... features) {
		for (ConfigurationFeature f : features) {if (isConfigurationFeature(f)) return true;}
		return false;
	}
	public static boolean isConfigurationFeature(ConfigurationFeature feature) {
		// The property is read on each call rather than cached, so the next check sees any change.
		// A missing property means no feature is on.
		String s = System.getProperty("ConfigurationFeature");
		// The split is on commas only, so -DConfigurationFeature=DEBUG1,MOCK_ADS yields the
		// entries "DEBUG1" and "MOCK_ADS".
		String[] features = s == null ? StringHelper.EMPTY_STRING_ARRAY : s.split(",");
		return ArrayUtils.contains(feature.name(), features);
	}

	public enum Platforms{
		AMAZON, AMAZON_PREMIUM, C2M, GOOGLE, NOOK, SLIDE_ME, ORANGE_SPAIN, KOREAN, OTHER, NO_ADS, OFFLINE;
	}
	public Platforms getCurrentPlatform() {
		String s = System.getProperty("Platforms");
		// Platforms.valueOf needs an exact constant name such as GOOGLE and throws
		// IllegalArgumentException for any other non-null text. The null check below covers only a
		// missing property.
		Platforms platform = s == null ? null : Platforms.valueOf(s);
		if (platform == null) LangHelper.throwRuntime("undefined platform " + s);
		return platform;
	}	
	
	private void setCurrentPlatform(Platforms platform) {
		System.out.println("PlatformConfigurator.setCurrentPlatform() " + platform);
		
		// Each branch sets one billing provider on the BillingConfigurator singleton and then
		// writes every flag except offline mode. Play services and the free Touareg promo end up
		// off on every platform, and monetization is on only for GOOGLE.
		switch (platform) {
		case GOOGLE:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.GOOGLE);
			setRateUsEnabled(ENABLED).setCrossPromotionEnabled(ENABLED).setEventsEnabled(DISABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(ENABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(ENABLED);
			break;
		case AMAZON:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.AMAZON_IAP);
			setRateUsEnabled(ENABLED).setCrossPromotionEnabled(ENABLED).setEventsEnabled(ENABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(DISABLED);
			break;
		case AMAZON_PREMIUM:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.AMAZON_IAP);
			setRateUsEnabled(ENABLED).setCrossPromotionEnabled(DISABLED).setEventsEnabled(ENABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(DISABLED);
			break;
		case NOOK:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.FORTUMO);
			setRateUsEnabled(ENABLED).setCrossPromotionEnabled(DISABLED).setEventsEnabled(DISABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(DISABLED);
			break;
		case OFFLINE:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.GOOGLE);
			// OFFLINE is the only branch that touches offline mode, and no branch sets it back to
			// false.
			setRateUsEnabled(DISABLED).setCrossPromotionEnabled(DISABLED).setEventsEnabled(DISABLED)
				.setPlayServicesEnabled(DISABLED).setOfflineMode(true).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(ENABLED);
			break;
		case SLIDE_ME:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.FORTUMO);
			setRateUsEnabled(DISABLED).setCrossPromotionEnabled(DISABLED).setEventsEnabled(DISABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(DISABLED);
			break;
		case ORANGE_SPAIN:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.FORTUMO);
			setRateUsEnabled(DISABLED).setCrossPromotionEnabled(DISABLED).setEventsEnabled(DISABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(DISABLED);
			break;
		case OTHER:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.FORTUMO);
			setRateUsEnabled(DISABLED).setCrossPromotionEnabled(DISABLED).setEventsEnabled(DISABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(DISABLED);
			break;
		case NO_ADS:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.GOOGLE);
			setRateUsEnabled(DISABLED).setCrossPromotionEnabled(DISABLED).setEventsEnabled(DISABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(DISABLED);
			break;
		// C2M and KOREAN have no case of their own and land here: they get Fortumo billing with
		// rate-us and cross-promotion on.
		default:
			BillingConfigurator.getInstance().setCurrentBillingProvider(BillingConfigurator.BillingProvider.FORTUMO);
			setRateUsEnabled(ENABLED).setCrossPromotionEnabled(ENABLED).setEventsEnabled(DISABLED)
				.setPlayServicesEnabled(DISABLED).setMonetizationEnabled(DISABLED).setFreeTouaregPromoEnabled(DISABLED).setGetJarEnabled(DISABLED);
			break;
		}
		System.out.println("PlatformConfigurator setCurrentPlatform DONE" + toString());
	}
	
	/**
	 * Each private setter returns this so that the switch above can set all flags in one chained
	 * statement.
	 */
	private PlatformConfigurator setRateUsEnabled(boolean rateUsEnabled) {
		isRateUsEnabled = rateUsEnabled;
		return this;
	}	
	public boolean isRateUsEnabled() {
		return isRateUsEnabled;
	}
	private PlatformConfigurator setCrossPromotionEnabled(boolean crossPromotionEnabled) {
		isCrossPromotionEnabled = crossPromotionEnabled;
		return this;
	}	
	public boolean isCrossPromotionEnabled() {
		return isCrossPromotionEnabled;
	}
	private PlatformConfigurator setEventsEnabled(boolean eventsEnabled) {
		isEventsEnabled = eventsEnabled;
		return this;
	}
	public boolean isEventsEnabled() {
		return isEventsEnabled;
	}
	private PlatformConfigurator setPlayServicesEnabled(boolean playServicesEnabled) {
		isPlayServicesEnabled = playServicesEnabled;
		return this;
	}	
	public boolean isPlayServicesEnabled() {
		return isPlayServicesEnabled;
	}
	private PlatformConfigurator setMonetizationEnabled(boolean monetizationEnabled) {
		isMonetizationEnabled = monetizationEnabled;
		return this;
	}	
	public boolean isMonetizationEnabled() {
		return isMonetizationEnabled;
	}

	private PlatformConfigurator setFreeTouaregPromoEnabled(boolean isFreeTouaregPromoEnabled) {
		this.isFreeTouaregPromoEnabled = isFreeTouaregPromoEnabled;
		return this;
	}	
	public boolean isFreeTouaregPromoEnabled() {
		return isFreeTouaregPromoEnabled;
	}

	public boolean isOfflineMode() {
		return isOfflineMode;
	}
	/**
	 * This setter is public, unlike the others, so callers can change offline mode after setup().
	 * A later setup() does not clear it for non-OFFLINE platforms.
	 */
	public PlatformConfigurator setOfflineMode(boolean isOfflineMode) {
		this.isOfflineMode = isOfflineMode;
		return this;
	}

	public boolean isCurrentPlatform(Platforms platform) {
		return getCurrentPlatform().equals(platform);
	}
	/**
	 * Returns true if the current platform matches any listed one. The property is re-read for
	 * each candidate, and an empty list gives false.
	 */
	public boolean isCurrentPlatform(Platforms... platforms) {
		for (Platforms p : platforms) {if (isCurrentPlatform(p)) return true;}
		return false;
	}

	/**
	 * The flags hold their per-platform values only after this listener callback has run.
	 */
	@Override public void setup() {
		setCurrentPlatform(getCurrentPlatform());
	}
	
	@Override
	public String toString() {
		return "CONFIG [isRateUsEnabled=" + isRateUsEnabled + ", isCrossPromotionEnabled=" + isCrossPromotionEnabled + ", isEventsEnabled="
			+ isEventsEnabled + ", isPlayServicesEnabled=" + isPlayServicesEnabled + ", isMonetizationEnabled=" + isMonetizationEnabled
			+ ", isFreeTouaregPromoEnabled=" + isFreeTouaregPromoEnabled + "]";
	}

	@Deprecated private PlatformConfigurator setGetJarEnabled(boolean getJarEnabled) {
		return this;
	}	
}
