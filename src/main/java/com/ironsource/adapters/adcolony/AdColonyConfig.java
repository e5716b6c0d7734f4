/*
 * Declares AdColony's settings for the mediation config base class: appID and zoneId are
 * mandatory, and three keys are optional. It validates those fields and reads the app and zone IDs
 * separately from the rewarded video and interstitial settings JSON. The adapter uses these
 * getters for init, ad requests and per-session and per-iteration caps.
 */
package com.ironsource.adapters.adcolony;

import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.model.ProviderSettings;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdColonyConfig extends AbstractAdapterConfig {

    /**
     * Passed to the base class and used in every validation error built here.
     */
    private static final String PROVIDER_NAME   = "AdColony";
    private static final String APP_ID          = "appID";
    static final String ZONE_ID         = "zoneId";

    AdColonyConfig() {
        super(PROVIDER_NAME);
    }

    /**
     * No extra checks run after the per-field validation.
     */
    protected void adapterPostValidation(JSONObject config,ConfigValidationResult result) {

    }

    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<String>();
        mandatoryFields.add(APP_ID);
        mandatoryFields.add(ZONE_ID);
        return mandatoryFields;
    }

    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<String>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add("requestUrl");
        return optionalFields;
    }

    public ProviderSettings getProviderSettings() {
        return mProviderSettings;
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    /**
     * optString returns an empty string when the key is missing, so a missing ID comes back as ""
     * rather than null.
     */
    public String getRVAppId()
    {
        JSONObject settings = mProviderSettings.getRewardedVideoSettings();
        return settings.optString(APP_ID);
    }

    public String getRVZoneId() {
        JSONObject settings = mProviderSettings.getRewardedVideoSettings();
        return settings.optString(ZONE_ID);
    }

    /**
     * Interstitial IDs come from a separate settings object, so the two ad types can use different
     * apps and zones.
     */
    public String getISAppId()
    {
        JSONObject settings = mProviderSettings.getInterstitialSettings();
        return settings.optString(APP_ID);
    }

    public String getISZoneId() {
        JSONObject settings = mProviderSettings.getInterstitialSettings();
        return settings.optString(ZONE_ID);
    }

    int getMaxVideos() {
        return getMaxVideosToPresent();
    }

    // AppId and ZoneId
    protected void validateMandatoryField(JSONObject config, String mandatoryField, ConfigValidationResult result) {

        // Only appID and zoneId get checks; any other mandatory name passes. Any Throwable is
        // turned into an invalid-key error with no message.
        try {
            // Get mandatory field
            String fieldValue = config.optString(mandatoryField);

            // optString gives "" for a missing key, so an absent ID fails the empty checks below.
            if (APP_ID.equals(mandatoryField)) {
                // App Id
                validateAppId(fieldValue, result);
            }
            else if (ZONE_ID.equals(mandatoryField)) {
                // Zone Id
                validateZoneId(fieldValue, result);
            }

        } catch (Throwable e) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(mandatoryField, PROVIDER_NAME,null));
        }
    }

    /**
     * The app ID uses the base class's non-empty check, while the zone ID is checked inline with
     * its own message.
     */
    private void validateAppId(String fieldValue, ConfigValidationResult result) {

        // check for empty app id.
        validateNonEmptyString(APP_ID, fieldValue, result);
    }

    private void validateZoneId(String fieldValue, ConfigValidationResult result) {

        // check for empty zone id.
        if(fieldValue == null || fieldValue.equals("")) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(ZONE_ID, PROVIDER_NAME, "zoneId value is empty, please enter correct one."));
        }
    }

    protected void validateOptionalField(JSONObject config, String optionalField, ConfigValidationResult result) {
        try {
            // Only maxAdsPerSession is checked. optInt yields 0 when the key is missing or not
            // numeric, and that 0 is passed to validateMaxVideos.
            if ("maxAdsPerSession".equals(optionalField)) {
                int fieldValue = config.optInt(optionalField);
                validateMaxVideos(fieldValue, result);
            }
        } catch (Throwable e) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(optionalField, PROVIDER_NAME,null));
        }
    }
}
