/*
 * Holds the Vungle provider settings that VungleAdapter reads, plus the rules that check them.
 * Getters read the rewarded-video or interstitial settings object with optString, which returns an
 * empty string for a missing key, so callers never get null. The mandatory and optional field
 * lists and the per-field validators override hooks of AbstractAdapterConfig; only AppID and
 * maxAdsPerSession get value checks.
 */
package com.ironsource.adapters.vungle;

import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class VungleConfig extends AbstractAdapterConfig {

    private static final String PROVIDER_NAME = "Vungle";
	private static final String APP_ID = "AppID";
    private static final String S2S_CALLBACKS = "S2SCallbacks";

    VungleConfig() {
    	super(PROVIDER_NAME);
    }

    /**
     * Both ad units use the same key, AppID, but read it from separate settings sections, so they
     * can hold different IDs.
     */
    public String getRVAppId() {
        return mProviderSettings.getRewardedVideoSettings().optString(APP_ID);
    }

    public String getISAppId() {
        return mProviderSettings.getInterstitialSettings().optString(APP_ID);
    }

    // Whether or not a reward notification will be sent to one of your servers
    public boolean isServerToServerEnabled() {
        // Case is ignored: "True" enables callbacks, while "1", "yes" or a missing key disable
        // them.
        return "true".equalsIgnoreCase(getS2SCallbacks());
    }

    private String getS2SCallbacks() {
        return mProviderSettings.getRewardedVideoSettings().optString(S2S_CALLBACKS);
    }

    int getMaxVideos() {
        return getMaxVideosToPresent();
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String>  mandatoryFields = new ArrayList<String>();
        mandatoryFields.add(APP_ID);
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<String>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add(S2S_CALLBACKS);
        optionalFields.add("requestUrl");
        return optionalFields;
    }

    @Override
    protected void adapterPostValidation(JSONObject config, ConfigValidationResult validationResult) {
        //no additional validation other than default validation
    }

    @Override
    protected void validateMandatoryField(JSONObject config, String field, ConfigValidationResult validationResult) {
        try{
            String value = config.optString(field);
            if (APP_ID.equals(field)){
                validateAppId(value, validationResult);
            }
        } catch (Throwable throwable) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(field, PROVIDER_NAME, null));
        }
    }

    private void validateAppId(String appId, ConfigValidationResult validationResult) {
        validateNonEmptyString(APP_ID,appId,validationResult);
    }

    @Override
    protected void validateOptionalField(JSONObject config, String field, ConfigValidationResult configValidationResult) {
        try {
            if ("maxAdsPerSession".equals(field)){
                // optInt returns 0 for a missing or non-numeric value, so validateMaxVideos
                // receives 0 in those cases.
                int maxVideos = config.optInt(field);
                validateMaxVideos(maxVideos, configValidationResult);
            }
        } catch (Throwable throwable) {
            configValidationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(field, PROVIDER_NAME, null));
        }
    }
}
