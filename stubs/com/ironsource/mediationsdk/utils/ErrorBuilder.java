// Stand-in for the IronSource mediation SDK's error builder (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ErrorBuilder {
    public static final int ERROR_CODE_KEY_NOT_SET = 505;
    public static final int ERROR_CODE_INVALID_KEY_VALUE = 506;
    public static final int ERROR_CODE_INIT_FAILED = 508;
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    public static final int ERROR_CODE_LOAD_FAILED = 510;

    public static IronSourceError buildInvalidKeyValueError(String key, String provider, String optionalReason) {
        String message = "Mediation - " + provider + " value " + key + " is not valid";
        if (optionalReason != null && optionalReason.length() > 0) {
            message += " - " + optionalReason;
        }
        return new IronSourceError(ERROR_CODE_INVALID_KEY_VALUE, message);
    }

    public static IronSourceError buildNoAdsToShowError(String adUnit) {
        return new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, adUnit + " Show Fail - No ads to show");
    }

    public static IronSourceError buildLoadFailedError(String message) {
        return new IronSourceError(ERROR_CODE_LOAD_FAILED, message);
    }

    public static IronSourceError buildInitFailedError(String message, String adUnit) {
        return new IronSourceError(ERROR_CODE_INIT_FAILED, adUnit + " Init Fail - " + message);
    }
}
