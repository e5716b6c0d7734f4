// Stand-in for the IronSource mediation SDK's adapter base (outside SDK, not rebuilt).
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.RewardedVideoConfigurations;
import com.ironsource.mediationsdk.sdk.InterstitialManagerListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractAdapter {
    /**
     * How long a network may take to answer an init or a load before it counts as failed.
     */
    static final long LOAD_TIMEOUT_MILLIS = 60000L;

    private final String mProviderName;
    protected RewardedVideoConfigurations mRewardedVideoConfig = new RewardedVideoConfigurations();

    private Timer mRVTimer;
    private Timer mISInitTimer;
    private Timer mISLoadTimer;

    public AbstractAdapter(String providerName, String providerKey) {
        mProviderName = providerName;
    }

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void setMediationSegment(String segment);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    public String getProviderName() {
        return mProviderName;
    }

    /**
     * Adapter debugging is switched on by the mediation server's settings, which are not fetched
     * here.
     */
    protected boolean isAdaptersDebugEnabled() {
        return false;
    }

    protected void log(IronSourceLogger.IronSourceTag tag, String message, int logLevel) {
        IronSourceLoggerManager.getLogger().log(tag, message, logLevel);
    }

    /**
     * An invalid config is reported to the manager as no video available.
     */
    protected ConfigValidationResult validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(AbstractAdapterConfig config, RewardedVideoManagerListener listener) {
        ConfigValidationResult result = config.isRVConfigValid();
        if (!result.isValid()) {
            log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ": " + result.getIronSourceError(), 2);
            if (listener != null) {
                listener.onRewardedVideoAvailabilityChanged(false, this);
            }
        }
        return result;
    }

    /**
     * An invalid config is reported to the manager as a failed interstitial init.
     */
    protected ConfigValidationResult validateConfigBeforeInitAndCallInitFailForInvalid(AbstractAdapterConfig config, InterstitialManagerListener listener) {
        ConfigValidationResult result = config.isISConfigValid();
        if (!result.isValid()) {
            log(IronSourceLogger.IronSourceTag.ADAPTER_API, getProviderName() + ": " + result.getIronSourceError(), 2);
            if (listener != null) {
                listener.onInterstitialInitFailed(result.getIronSourceError(), this);
            }
        }
        return result;
    }

    protected synchronized void startRVTimer(final RewardedVideoManagerListener listener) {
        cancelRVTimer();
        mRVTimer = schedule(new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(false, AbstractAdapter.this);
                }
            }
        });
    }

    protected synchronized void cancelRVTimer() {
        mRVTimer = cancel(mRVTimer);
    }

    protected synchronized void startISInitTimer(final InterstitialManagerListener listener) {
        cancelISInitTimer();
        mISInitTimer = schedule(new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("timeout", "Interstitial"), AbstractAdapter.this);
                }
            }
        });
    }

    protected synchronized void cancelISInitTimer() {
        mISInitTimer = cancel(mISInitTimer);
    }

    protected synchronized void startISLoadTimer(final InterstitialManagerListener listener) {
        cancelISLoadTimer();
        mISLoadTimer = schedule(new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("Interstitial Load Fail, " + getProviderName() + " - timeout"), AbstractAdapter.this);
                }
            }
        });
    }

    protected synchronized void cancelISLoadTimer() {
        mISLoadTimer = cancel(mISLoadTimer);
    }

    private static Timer schedule(TimerTask task) {
        Timer timer = new Timer(true);
        timer.schedule(task, LOAD_TIMEOUT_MILLIS);
        return timer;
    }

    private static Timer cancel(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
        return null;
    }
}
