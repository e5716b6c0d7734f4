/*
 * Defines the PelmeVex adapter's settings and validation. appId, baseUrl and the RV zone are read
 * from the rewarded video settings, and the IS zone from the interstitial settings, all under
 * fixed keys. The overridden hooks name the mandatory and optional keys and check the value of
 * each key they are given. Any exception during a check marks that key invalid.
 */
package com.ironsource.adapters.pelmevex;

import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Settings for the PelmeVex adapter. appId, baseUrl and zone are all mandatory, and empty values
 * are rejected.
 */
public class PelmeVexConfig extends AbstractAdapterConfig {

    private static final String PROVIDER_NAME = "PelmeVex";

    // mandatory keys
    private static final String APP_ID = "appId";
    private static final String BASE_URL = "baseUrl";
    private static final String ZONE = "zone";



    PelmeVexConfig() {

        super(PROVIDER_NAME);
    }

    // -------------------- keys getters ---------------------------------------//
    public String getAppId() {
        // appId and baseUrl come only from the rewarded video settings, which the adapter also
        // uses when only interstitial is initialized.
        return mProviderSettings.getRewardedVideoSettings().optString(APP_ID);
    }

    public String getBaseUrl() {
        return mProviderSettings.getRewardedVideoSettings().optString(BASE_URL);
    }

    /**
     * The same zone key is read from two settings objects. The adapter routes SDK callbacks by
     * comparing zoneId with each result.
     */
    public String getRVZone() {
        return mProviderSettings.getRewardedVideoSettings().optString(ZONE);
    }

    public String getISZone() {
        return mProviderSettings.getInterstitialSettings().optString(ZONE);
    }

    // ---------------------- values getters ---------------------------------//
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
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(APP_ID);
        mandatoryFields.add(BASE_URL);
        mandatoryFields.add(ZONE);

        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add("requestUrl");

        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject config, String key, ConfigValidationResult result) {
        try {
            if ("maxAdsPerSession".equals(key)) {
                // getInt throws for a missing or non-numeric value but converts a numeric string.
                // "5" becomes 5, while "abc" throws and the catch marks the key invalid.
                int val = config.getInt(key);
                validateMaxVideos(val, result);
            }
        } catch (Throwable e) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, PROVIDER_NAME, null));
        }

    }

    @Override
    protected void validateMandatoryField(JSONObject config, String key, ConfigValidationResult result) {
        try {
            // get throws for a missing key, and the cast throws for a non-string value such as
            // 123. Both are caught and mark the key invalid before any non-empty check runs.
            String value = (String) config.get(key);
            if (APP_ID.equals(key)) {
                validateAppId(value, result);
            }
            else if (BASE_URL.equals(key)) {
                validateBaseUrl(value, result);
            }
            else if (ZONE.equals(key)) {
                validateZone(value, result);
            }

        } catch (Throwable e) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, PROVIDER_NAME, null));
        }
    }

    private void validateAppId(String appId, ConfigValidationResult result) {
        validateNonEmptyString(APP_ID, appId, result);
    }

    private void validateBaseUrl(String baseUrl, ConfigValidationResult result) {
        validateNonEmptyString(BASE_URL, baseUrl, result);
    }

    /**
     * One validator serves the zone key from whichever settings object is passed in, RV or IS.
     */
    private void validateZone(String rvZone, ConfigValidationResult result) {
        validateNonEmptyString(ZONE, rvZone, result);
    }




    @Override
    protected void adapterPostValidation(JSONObject config, ConfigValidationResult result) {

    }
}
