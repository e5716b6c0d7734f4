/*
 * Builds the JSON body for ad server requests by streaming fields into a Gson JsonWriter backed by
 * a StringWriter. The constructor opens the top-level object and writes visitor and placement
 * fields shared by all requests. Then bannerRequest, a register method, withAdNetworkId or
 * withExternalBannerStatus adds call-specific fields, and build closes the object and returns the
 * text. Methods return this for chaining and turn any IOException into a ServerException. Nothing
 * can be added after build, since the writer rejects names once the object is closed.
 */
package com.evvavo.sdk.android.datasource;

import android.content.Context;
import android.util.Log;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.datasource.server.ServerException;
import com.evvavo.sdk.android.device.DeviceInfoSerializer;
import com.evvavo.sdk.android.utils.DeviceUtils;
import com.evvavo.sdk.android.utils.GooglePlayUtils;
import com.evvavo.sdk.android.utils.SdkFeatures;
import com.google.gson.stream.JsonWriter;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.evvavo.sdk.android.view.thirdParty.ExternalAdaptersConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class ApiRequestBuilder {

    private BannerConfiguration bannerConfiguration;
    private Context context;
    private final JsonWriter jsonWriter;

    public ApiRequestBuilder(BannerConfiguration bannerConfiguration, Context context) throws ServerException {
        this.bannerConfiguration = bannerConfiguration;
        this.context = context;
        // stringWriter is declared further down, but field initializers run before the constructor
        // body, so it is already set here.
        jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.setHtmlSafe(true);
        try {
            jsonWriter.beginObject();
            jsonWriter.name("visitorId");
            jsonWriter.value(DeviceUtils.getDeviceId(context));
            jsonWriter.name("visitorInfo");
            // DeviceInfoSerializer writes the values for the visitorInfo and visitorDynamicInfo
            // names into this same writer.
            DeviceInfoSerializer.serializeToJsonWriter(bannerConfiguration.getDeviceInfo(), jsonWriter);

            jsonWriter.name("visitorDynamicInfo");
            DeviceInfoSerializer.serializeDynamicDeviceInfoToWriter(bannerConfiguration.getDynamicDeviceInfo(), jsonWriter);

            jsonWriter.name("adPlaceId");
            jsonWriter.value(bannerConfiguration.getBannerId());

            // placementName is left out for a null or empty event name; sessionToken below is left
            // out only when null.
            if (bannerConfiguration.getEventName() != null && !bannerConfiguration.getEventName().isEmpty()) {
                jsonWriter.name("placementName");
                jsonWriter.value(bannerConfiguration.getEventName());
            }

            String sessionToken = bannerConfiguration.getSessionToken();
            if (sessionToken != null) {
                jsonWriter.name("sessionToken");
                jsonWriter.value(sessionToken);
            }
        } catch (IOException e) {
            throw new ServerException(e.getMessage(), e);
        }

    }

    public ApiRequestBuilder bannerRequest() throws ServerException {
        try {
            jsonWriter.name("adType");
            // Any banner type other than FULLSCREEN or VIDEO is sent as STANDARD.
            switch (bannerConfiguration.getBannerType()) {
                case FULLSCREEN:
                    jsonWriter.value("FULLSCREEN");
                    break;
                case VIDEO:
                    jsonWriter.value("VIDEO");
                    break;
                case STANDARD:
                default:
                    jsonWriter.value("STANDARD");
            }

            Log.d(Ads.getTag(), "GooglePlayServices version: " + 5089000);

            List<String> adapters = ExternalAdaptersConfig.getSupportedAdapters();

            // The three admob adapter names are appended only when Google Play services are
            // available, and the array is left out entirely when the list is empty.
            if (GooglePlayUtils.isGooglePlayServicesAvailable(context)) {
                adapters.add("admob");
                adapters.add("admob_p1");
                adapters.add("admob_p2");
            }

            if (!adapters.isEmpty()) {
                jsonWriter.name("supportedExternalAdapters");
                jsonWriter.beginArray();
                for (String adapter : adapters) jsonWriter.value(adapter);

                jsonWriter.endArray();
            }

            jsonWriter.name("features");
            jsonWriter.beginArray();
            // Every SdkFeatures constant is sent by its toString text, in declaration order.
            for (SdkFeatures feature : SdkFeatures.values()) {
                jsonWriter.value(feature.toString());
            }
            jsonWriter.endArray();

            jsonWriter.name("doNotTrack");
            jsonWriter.value(GooglePlayUtils.isDoNotTrackEnabled(context));


            // Defaults to 320x50 for any size not matched below.
            int width = 320;
            int height = 50;
            switch (bannerConfiguration.getBannerSize()) {
                case BANNER_SIZE_728x90:
                    width = 728;
                    height = 90;
                    break;
                case BANNER_SIZE_FULLSCREEN:
                    // Full-screen size is the display size in density-independent units,
                    // truncated: 1080x1920 px at density 2.625 gives 411x731.
                    width = (int) (DeviceUtils.getDisplayWidth(context) / context.getResources().getDisplayMetrics().density);
                    height = (int) (DeviceUtils.getDisplayHeight(context) / context.getResources().getDisplayMetrics().density);
                    break;
                default:
            }

            jsonWriter.name("width");
            jsonWriter.value(width);

            jsonWriter.name("height");
            jsonWriter.value(height);

            // The banner token is sent again only on a retry and only when one is known.
            if (bannerConfiguration.isRetryGet() && bannerConfiguration.getToken() != null) {
                jsonWriter.name("token");
                jsonWriter.value(bannerConfiguration.getToken());
            }
        } catch (IOException e) {
            throw new ServerException(e.getMessage(), e);
        }
        return this;
    }

    /**
     * The four register methods all write the given value under the same token field.
     */
    public ApiRequestBuilder registerImpression(String tokenToImpress) throws ServerException {
        return withToken(tokenToImpress);
    }

    public ApiRequestBuilder registerClick(String tokenToClick) throws ServerException {
        return withToken(tokenToClick);
    }

    public ApiRequestBuilder registerExternalReport(String tokenToClick) throws ServerException {
        return withToken(tokenToClick);
    }

    public ApiRequestBuilder registerVideoReport(String tokenToReportVideo) throws ServerException {
        return withToken(tokenToReportVideo);
    }

    private ApiRequestBuilder withToken(String token) throws ServerException {
        try {
            jsonWriter.name("token");
            jsonWriter.value(token);
        } catch (IOException e) {
            throw new ServerException(e.getMessage(), e);
        }
        return this;
    }

    public ApiRequestBuilder withAdNetworkId(String adNetworkId) throws ServerException {
        try {
            // A null network id leaves the field out instead of writing JSON null.
            if (adNetworkId != null) {
                jsonWriter.name("adNetworkId");
                jsonWriter.value(adNetworkId);
            }
        } catch (IOException e) {
            throw new ServerException(e.getMessage(), e);
        }
        return this;
    }

    public ApiRequestBuilder withExternalBannerStatus(ExternalBannerStatus status) throws ServerException {

        try {
            jsonWriter.name("status");
            // Sent as the enum's toString text; a null status throws NullPointerException.
            jsonWriter.value(status.toString());
        } catch (IOException e) {
            throw new ServerException(e.getMessage(), e);
        }
        return this;
    }

    private final StringWriter stringWriter = new StringWriter();
    /**
     * Set once build has closed the object.
     */
    private boolean finalized;

    public String build() throws ServerException {
        // Later calls skip endObject, which a closed writer would reject, and return the same text
        // again.
        if (!finalized) {
            try {
                finalized = true;
                jsonWriter.endObject();
            } catch (IOException e) {
                throw new ServerException(e.getMessage(), e);
            }
        }
        return stringWriter.toString();
    }
}
