// Stand-in for the IronSource mediation SDK's adapter config base (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.config;

import com.ironsource.mediationsdk.model.ProviderSettings;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AbstractAdapterConfig {
    private static final String MAX_ADS_PER_SESSION = "maxAdsPerSession";
    private static final String MAX_ADS_PER_ITERATION = "maxAdsPerIteration";

    protected ProviderSettings mProviderSettings;
    private final String providerName;

    public AbstractAdapterConfig(String providerName) {
        this.providerName = providerName;
        mProviderSettings = new ProviderSettings(providerName);
    }

    protected abstract ArrayList<String> initializeMandatoryFields();

    protected abstract ArrayList<String> initializeOptionalFields();

    protected abstract void validateMandatoryField(JSONObject config, String field, ConfigValidationResult result);

    protected abstract void validateOptionalField(JSONObject config, String field, ConfigValidationResult result);

    protected abstract void adapterPostValidation(JSONObject config, ConfigValidationResult result);

    public ConfigValidationResult isRVConfigValid() {
        return validate(mProviderSettings.getRewardedVideoSettings());
    }

    public ConfigValidationResult isISConfigValid() {
        return validate(mProviderSettings.getInterstitialSettings());
    }

    /**
     * Every mandatory field is checked, present or not; an optional field only when it is set.
     */
    private ConfigValidationResult validate(JSONObject config) {
        ConfigValidationResult result = new ConfigValidationResult();
        for (String field : initializeMandatoryFields()) {
            validateMandatoryField(config, field, result);
        }
        for (String field : initializeOptionalFields()) {
            if (config.has(field)) {
                validateOptionalField(config, field, result);
            }
        }
        adapterPostValidation(config, result);
        return result;
    }

    protected void validateNonEmptyString(String key, String value, ConfigValidationResult result) {
        if (value == null || value.trim().length() == 0) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, providerName, key + " value is empty"));
        }
    }

    protected void validateMaxVideos(int maxVideos, ConfigValidationResult result) {
        if (maxVideos < 1) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(MAX_ADS_PER_SESSION, providerName, "maxVideos value should be any integer >= 1"));
        }
    }

    /**
     * An unset cap means no cap.
     */
    protected int getMaxVideosToPresent() {
        return mProviderSettings.getRewardedVideoSettings().optInt(MAX_ADS_PER_SESSION, Integer.MAX_VALUE);
    }

    protected int getMaxRVAdsPerIterationToPresent() {
        return mProviderSettings.getRewardedVideoSettings().optInt(MAX_ADS_PER_ITERATION, Integer.MAX_VALUE);
    }

    protected int getMaxISAdsPerIterationToPresent() {
        return mProviderSettings.getInterstitialSettings().optInt(MAX_ADS_PER_ITERATION, Integer.MAX_VALUE);
    }
}
