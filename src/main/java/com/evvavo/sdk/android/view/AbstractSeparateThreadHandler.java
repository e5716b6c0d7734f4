/*
 * Runs all ad-server traffic on a background Looper. The public register and schedule methods are
 * called from the view; they refresh the shared BannerConfiguration's device data and queue a
 * Message. Later, handleMessage runs the matching network call on the looper thread. Each handler
 * parses the server JSON and writes the returned session token back into the configuration. A
 * banner load also stores the ad token and retry flag, then hands the parsed result to one of
 * three abstract callbacks, which run on the looper thread, so any view work in a subclass has to
 * be moved to the UI thread.
 */
package com.evvavo.sdk.android.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.ApiRequestBuilder;
import com.evvavo.sdk.android.datasource.jsonworkers.BannerResponseParser;
import com.evvavo.sdk.android.datasource.jsonworkers.ClickResponseParser;
import com.evvavo.sdk.android.datasource.jsonworkers.ExternalReportResponseParser;
import com.evvavo.sdk.android.datasource.jsonworkers.ImpressionResponseParser;
import com.evvavo.sdk.android.datasource.jsonworkers.VideoReportResponseParser;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.datasource.responce.ClickResponse;
import com.evvavo.sdk.android.datasource.responce.ErrorResponse;
import com.evvavo.sdk.android.datasource.responce.ExternalReportResponse;
import com.evvavo.sdk.android.datasource.responce.ImpressionResponse;
import com.evvavo.sdk.android.datasource.responce.VideoReportResponse;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.datasource.server.NetworkUtils;

public abstract class AbstractSeparateThreadHandler extends Handler {
    /**
     * Multiplier that turns the seconds given to scheduleBannerLoad into the milliseconds that
     * sendMessageDelayed expects.
     */
    public static final int SECONDS_TO_MS = 1000;

    /**
     * Message.what codes that handleMessage dispatches; a code outside this set is ignored.
     */
    public static final int MESSAGE_LOAD_BANNER = 1;
    public static final int MESSAGE_IMPRESSION = 2;
    public static final int MESSAGE_CLICK = 3;
    public static final int MESSAGE_EXTERNAL_REPORT = 4;
    public static final int MESSAGE_VIDEO_REPORT = 5;

    /**
     * Values carried in Message.arg1 for external reports, since a Message holds ints rather than
     * the ExternalBannerStatus enum.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_ERROR = 1;

    /**
     * Ad token sent with impression, click and video reports; it is null until a subclass calls
     * setCurrentToken after showing a banner.
     */
    private String currentToken;

    private Context mContext;
    private BannerConfiguration mBannerConfiguration;

    public AbstractSeparateThreadHandler(final Looper looper, Context context, BannerConfiguration bannerConfiguration) {
        super(looper);
        mContext = context;
        mBannerConfiguration = bannerConfiguration;
    }

    public void setCurrentToken(String token) {
        this.currentToken = token;
    }

    /**
     * Runs on the looper thread. For impression, click and video messages, obj is the ad network
     * id, which is null when the no-argument overloads were used; external reports also carry
     * their status in arg1.
     */
    @Override
    public void handleMessage(final Message msg) {
        AdsLogger.Log(getLooper().getThread().getId() + " handleMessage: " + msg.toString());
        switch (msg.what) {
            case MESSAGE_IMPRESSION:
                onImpression((String) msg.obj);
                break;
            case MESSAGE_LOAD_BANNER:
                onLoadNextBanner();
                break;
            case MESSAGE_CLICK:
                onRegisterClick((String) msg.obj);
                break;
            case MESSAGE_EXTERNAL_REPORT:
                onExternalReport((String) msg.obj, msg.arg1);
                break;
            case MESSAGE_VIDEO_REPORT:
                onVideoReport((String) msg.obj);
                break;
        }
    }

    public void registerClick() {
        registerClick(null);
    }

    /**
     * Refreshes dynamic device info on the calling thread before queueing, so the request reflects
     * the device state when the click happened rather than when the looper gets to it.
     */
    public void registerClick(String adNetworkId) {
        mBannerConfiguration.update(mContext);
        Message msg = obtainMessage(MESSAGE_CLICK, adNetworkId);
        sendMessage(msg);
    }

    public void registerImpression() {
        registerImpression(null);
    }

    public void registerImpression(String adNetworkId) {
        mBannerConfiguration.update(mContext);
        Message msg = obtainMessage(MESSAGE_IMPRESSION, adNetworkId);
        sendMessage(msg);
    }

    public void registerExternalReport(String adNetworkID, ExternalBannerStatus externalBannerStatus) {
        mBannerConfiguration.update(mContext);
        // Any status other than OK is sent as STATUS_ERROR, and onExternalReport maps the int back
        // to the enum.
        int status = externalBannerStatus == ExternalBannerStatus.OK ? STATUS_OK : STATUS_ERROR;
        Message msg = obtainMessage(MESSAGE_EXTERNAL_REPORT, status, 0, adNetworkID);
        sendMessage(msg);
    }

    public void registerVideoReport(String adNetworkId) {
        mBannerConfiguration.update(mContext);
        Message msg = obtainMessage(MESSAGE_VIDEO_REPORT, adNetworkId);
        sendMessage(msg);
    }

    /**
     * Removing pending load messages first keeps at most one load queued, so each call replaces
     * the previous schedule; for example, 30 seconds becomes a 30000 ms delay, and 0 loads as soon
     * as the looper is free.
     */
    public void scheduleBannerLoad(int seconds) {
        AdsLogger .Log("Schedule next update: " + seconds);
        removeMessages(MESSAGE_LOAD_BANNER);
        sendMessageDelayed(obtainMessage(MESSAGE_LOAD_BANNER), seconds * SECONDS_TO_MS);
    }

    private void onLoadNextBanner() {
        BaseResponse error;
        try {
            mBannerConfiguration.update(mContext);

            // When offline the load ends quietly: no callback runs and nothing reschedules it, so
            // the next load depends on another scheduleBannerLoad call.
            if (!isInternetAvailable()) {
                return;
            }

            String bannerResponse = NetworkUtils.getInstance().getBanner(new ApiRequestBuilder(mBannerConfiguration, mContext).bannerRequest().build());

            BannerResponseParser bannerParser = new BannerResponseParser(bannerResponse);
            BannerResponse bannerResponseModel = bannerParser.parse();

            // Session token, ad token and retry flag are stored before the status check, so an
            // error response from the server still updates them.
            mBannerConfiguration.setSessionToken(bannerResponseModel.sessionToken, bannerResponseModel.sessionTTL);
            mBannerConfiguration.setToken(bannerResponseModel.token);
            mBannerConfiguration.setRetryGet(bannerResponseModel.retryGet);

            // An OK response that is neither an in-house nor an external banner reaches no
            // callback.
            if (bannerResponseModel.isOk()) {
                if (bannerResponseModel.isEvvaVoBanner()) {
                    processEvvaVoBannerResponse(bannerResponseModel);
                } else if (bannerResponseModel.isExternalBanner()) {
                    processExternalBannerResponse(bannerResponseModel);
                }
            } else {
                processErrorResponse(bannerResponseModel);
            }
        } catch (Exception exception) {
            // Any exception, whether from the configuration update, the request or parsing,
            // becomes an ErrorResponse, so the subclass sees it through the same callback as a
            // server error.
            error = buildErrorResponse(exception);
            processErrorResponse(error);
        }
    }

    /**
     * Logs the stack trace and wraps the exception message, which can be null, in an ErrorResponse
     * with status ERROR.
     */
    private ErrorResponse buildErrorResponse(Exception exception) {
        AdsLogger.Log(Log.getStackTraceString(exception), exception);
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.responseStatus = "ERROR";
        errorResponse.message = exception.getMessage();
        return errorResponse;
    }

    /**
     * Called on the looper thread with a parsed OK response that holds an in-house banner.
     */
    abstract void processEvvaVoBannerResponse(BannerResponse response);

    abstract void processExternalBannerResponse(BannerResponse response);

    /**
     * Receives either a parsed non-OK server response or an ErrorResponse built from an exception.
     */
    abstract void processErrorResponse(BaseResponse response);

    /**
     * Protected so a subclass can add conditions before the report is sent; failures are only
     * logged and never reach the subclass.
     */
    protected void onImpression(String adNetworkId) {
        try {
            if (!isInternetAvailable()) {
                return;
            }

            String impressionResponseString = NetworkUtils.getInstance().impression(new ApiRequestBuilder(mBannerConfiguration, mContext)
                    .registerImpression(currentToken)
                    .withAdNetworkId(adNetworkId).build());

            ImpressionResponse impressionResponse = new ImpressionResponseParser(impressionResponseString).parse();
            mBannerConfiguration.setSessionToken(impressionResponse.sessionToken, impressionResponse.sessionTTL);
        } catch (Exception exception) {
            AdsLogger.error("Failed to register impression!", exception);
        }
    }

    private void onExternalReport(final String adNetworkId, int status) {
        final ExternalBannerStatus externalBannerStatus = status == STATUS_OK ? ExternalBannerStatus.OK : ExternalBannerStatus.ERROR;
        try {
            if (!isInternetAvailable()) {
                return;
            }

            // Unlike the impression, click and video reports, this one sends the configuration's
            // token, set from the latest banner response, rather than currentToken.
            String externalReportResultString = NetworkUtils.getInstance().externalReport(new ApiRequestBuilder(mBannerConfiguration, mContext)
                    .registerExternalReport(mBannerConfiguration.getToken())
                    .withAdNetworkId(adNetworkId)
                    .withExternalBannerStatus(externalBannerStatus)
                    .build());

            ExternalReportResponse externalReportResult = new ExternalReportResponseParser(externalReportResultString).parse();
            mBannerConfiguration.setSessionToken(externalReportResult.sessionToken, externalReportResult.sessionTTL);
        } catch (Exception exception) {
            AdsLogger.error("Failed to register external get!", exception);
        }
    }

    private void onVideoReport(String adNetworkId) {
        try {
            if (!isInternetAvailable()) {
                return;
            }

            String videoReportResultString = NetworkUtils.getInstance().videoReport(new ApiRequestBuilder(mBannerConfiguration, mContext)
                    .registerVideoReport(currentToken)
                    .withAdNetworkId(adNetworkId)
                    .build());

            VideoReportResponse videoReportResult = new VideoReportResponseParser(videoReportResultString).parse();
            mBannerConfiguration.setSessionToken(videoReportResult.sessionToken, videoReportResult.sessionTTL);
        } catch (Exception exception) {
            AdsLogger.error("Failed to register video completed!", exception);
        }
    }

    private void onRegisterClick(String adNetworkId) {
        try {
            if (!isInternetAvailable()) {
                return;
            }
            String clickResponseString = NetworkUtils.getInstance().click(new ApiRequestBuilder(mBannerConfiguration, mContext)
                    .registerClick(currentToken)
                    .withAdNetworkId(adNetworkId)
                    .build());

            ClickResponseParser clickResponseParser = new ClickResponseParser(clickResponseString);
            ClickResponse clickResponse = clickResponseParser.parse();
            mBannerConfiguration.setSessionToken(clickResponse.sessionToken, clickResponse.sessionTTL);

        } catch (Exception exception) {
            AdsLogger.error("Failed to register click!", exception);
        }
    }

    /**
     * Returns false for a null context, and also when there is no active network, where
     * getActiveNetworkInfo yields null.
     */
    private boolean isInternetAvailable() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
