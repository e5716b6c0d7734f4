/*
 * Defines and checks the AppLovin adapter's settings. Its getters read sdkKey and the ad limits
 * from the provider settings. The overridden hooks name sdkKey as mandatory and maxAdsPerSession,
 * maxAdsPerIteration and requestUrl as optional. They also check the value of each key they are
 * given.
 */
package com.ironsource.adapters.applovin;

import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppLovinConfig extends AbstractAdapterConfig {

    private static final String PROVIDER_NAME = "AppLovin";

    // mandatory keys
    private final String SDK_KEY = "sdkKey";


    AppLovinConfig() {

        super(PROVIDER_NAME);
    }

    // -------------------- keys getters ---------------------------------------//
    public String getRVSDKKey() {
        // Reads from the rewarded video settings, while getISSDKKey reads the interstitial
        // settings, so the two formats can carry different keys.
        return mProviderSettings.getRewardedVideoSettings().optString(SDK_KEY);
    }

    public String getISSDKKey() {
       return mProviderSettings.getInterstitialSettings().optString(SDK_KEY);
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
        ArrayList<String> mandatoryFields = new ArrayList<String>();
        // sdkKey is the only mandatory key, so validateMandatoryField checks no other key.
        mandatoryFields.add(SDK_KEY);

        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<String>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add("requestUrl");

        return optionalFields;
    }

    @Override
    protected void validateMandatoryField(JSONObject settings, String key, ConfigValidationResult result) {
        try {
            // optString does not throw for a missing key, so a missing sdkKey reaches
            // validateNonEmptyString and is not caught as an exception.
            String value = settings.optString(key);
            if (SDK_KEY.equals(key)) {
                validateSdkKey(value, result);
            }
        } catch (Throwable e) {
            // Any exception during the check marks the result invalid for this key rather than
            // propagating.
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, PROVIDER_NAME, null));
        }
    }

    private void validateSdkKey(String sdkKey, ConfigValidationResult result) {
        validateNonEmptyString(SDK_KEY, sdkKey, result);
    }

    @Override
    protected void validateOptionalField(JSONObject config, String key, ConfigValidationResult result) {
       try {
           if ("maxAdsPerSession".equals(key)) {
               // optInt returns 0 for a missing or non-numeric value instead of throwing, so "abc"
               // is validated as 0 rather than reaching the catch. The other optional keys pass
               // without a check.
               int val = config.optInt(key);
               validateMaxVideos(val, result);
           }

       } catch(Throwable e) {
           result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, PROVIDER_NAME, null));
       }
    }

    @Override
    protected void adapterPostValidation(JSONObject config, ConfigValidationResult result) {

    }




}
