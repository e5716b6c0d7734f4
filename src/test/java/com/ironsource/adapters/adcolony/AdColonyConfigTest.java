package com.ironsource.adapters.adcolony;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.config.ConfigValidationResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdColonyConfigTest {

    @Test
    public void emptyZoneIdIsRejectedAndAFilledConfigPasses() throws Exception {
        AdColonyConfig config = new AdColonyConfig();
        JSONObject settings = config.getProviderSettings().getRewardedVideoSettings();
        settings.put("appID", "app1");
        settings.put("zoneId", "");

        ConfigValidationResult rejected = config.isRVConfigValid();
        assertFalse(rejected.isValid());
        assertTrue(rejected.getIronSourceError().getErrorMessage().contains("zoneId value is empty"));

        settings.put("zoneId", "vz1");
        settings.put("maxAdsPerSession", 3);
        assertTrue(config.isRVConfigValid().isValid());
        assertTrue(config.getRVZoneId().equals("vz1"));
    }
}
