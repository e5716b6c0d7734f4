/*
 * Loads and shows a fullscreen video ad for one placement, from either a direct-deals video or a
 * chain of external ad networks, and passes ad events to an IVideoBannerListener. loadBanner sets
 * the loading flag and asks a handler, which owns its own looper thread, to fetch. The handler's
 * response callbacks store the response, reset the network index and move the controller work onto
 * the activity's UI thread. The controller then calls this class back as an
 * ExternalVideoAdListener: those callbacks flip the ready and loading flags, report status,
 * impressions, clicks and completions through the handler, and on failure walk the external
 * network list or fetch again. onClose stops the handler thread, and loadBanner or onResume starts
 * it again.
 */
package com.evvavo.sdk.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.jirbo.adcolony.AdColony;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.IVideoBannerListener;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.view.thirdParty.DirectDealsBannerController;
import com.evvavo.sdk.android.view.thirdParty.ExternalBannerFactory;
import com.evvavo.sdk.android.view.thirdParty.ExternalVideoAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalVideoBannerController;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.VunglePub;

public class VideoBanner implements ExternalVideoAdListener {
	
	private IVideoBannerListener videoAdListener;
	protected BannerConfiguration bannerConfiguration;
	/**
	 * ready means a controller reported a loaded ad that has not been shown yet; loading means a
	 * request or a network fallback is still in progress.
	 */
	protected boolean ready, loading;
	Activity mActivity;
	private ExternalVideoBannerController bannerController;
	BannerResponse mResponse;
    /**
     * Position in mResponse.externalBannerInfo of the network being tried; it is set back to 0 for
     * each new response and each retry.
     */
    int currentAdIndex;
    /**
     * Null after onClose until startHandler runs again, so any report call in between depends on
     * that restart.
     */
    private SeparateHandler mHandler;

	public VideoBanner(Activity activity, String placeId) {
		this(activity);

		if (placeId == null) throw new IllegalArgumentException("Parameter placeId can't be null");
		bannerConfiguration.setBannerId(placeId);
	}

    public VideoBanner(Activity activity, String placeId, String eventName) {
        this(activity);

        if (placeId == null) throw new IllegalArgumentException("Parameter placeId can't be null");
        bannerConfiguration.setBannerId(placeId);
        if (eventName == null) throw new IllegalArgumentException("Parameter eventName can't be null");
        bannerConfiguration.setEventName(eventName);
    }

	@Deprecated
	public VideoBanner(Activity activity) {
		mActivity = activity;
        // Runs before the configuration is built, so every new banner starts by clearing the
        // direct-deals cache off the calling thread.
        DirectDealsBannerController.clearCacheInBackground(mActivity);
        bannerConfiguration = new BannerConfiguration(activity);
        bannerConfiguration.setBannerSize(BannerSize.BANNER_SIZE_FULLSCREEN);
        bannerConfiguration.setBannerType(BannerType.VIDEO);
		startHandler();
	}

    private void startHandler()
    {
        // Creates a thread only while mHandler is null, so the repeated calls from loadBanner and
        // onResume share one thread until onClose quits it.
        if(mHandler == null)
        {
            AdsLogger.Log("HandlerThread started");
            HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName() + " handler");
            handlerThread.start();
            mHandler = new SeparateHandler(handlerThread.getLooper(), mActivity, bannerConfiguration);
        }
    }

    private void stopHandler()
    {
        // Quitting the looper ends the handler thread; dropping the reference lets startHandler
        // create a fresh one later.
        mHandler.getLooper().quit();
        mHandler = null;
    }

	@Deprecated
	public void setPlaceId(String placeId) {
		if (placeId == null) throw new IllegalArgumentException("Parameter placeId can't be null");
		bannerConfiguration.setBannerId(placeId);
	}

	public void setVideoBannerListener(IVideoBannerListener videoAdListener) {
		this.videoAdListener = videoAdListener;
	}

	/**
	 * Three cases: an ad that is already ready is reported at once with no fetch; a load in
	 * progress is ignored; otherwise a new request is scheduled with no delay.
	 */
	public void loadBanner() {
        startHandler();
		if (isReady()) {
			if (videoAdListener != null) videoAdListener.onBannerLoaded();
		} else {
			if (isLoading()) {
				AdsLogger.Log("Video request cancelled: downloaded banner not shown");
				return;
			}

            // The token is cleared before a new fetch; showBanner later gives the token stored in
            // the configuration to the handler.
            bannerConfiguration.setToken(null);
            loading = true;
            ready = false;
            mHandler.scheduleBannerLoad(0);
		}
	}
	
	public void showBanner() {
		// Refuses to show unless a controller has reported success and no fallback is still
		// running.
		if (!isReady() || isLoading()) {
			AdsLogger.Log("Video showing cancelled: video is not ready.");
			return;	
		}

		if (bannerController != null) {
			mHandler.setCurrentToken(bannerConfiguration.getToken());
			bannerController.showBanner();
		} else {
			AdsLogger.Log("Cannot show ad. No suitable controller");
		}

        bannerConfiguration.update(mActivity);
		// Clearing ready means a second showBanner without a new loadBanner is refused, so each
		// loaded ad is shown at most once.
		this.ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	protected boolean isLoading() {
		return loading;
	}

	private void onExternalBanner(final BannerResponse response) {
		if (bannerController != null) {
			bannerController = null;
		}
		
		// Uses the entry at currentAdIndex, so onFailedToReceiveAd can move to the next network by
		// bumping the index and calling this again.
		bannerController = ExternalBannerFactory.createVideoBannerController(mActivity,
				response.externalBannerInfo[currentAdIndex]);
		// On this path the network is treated as failed and the next one is tried.
		if (bannerController == null) {
			AdsLogger.Log("BannerFactory returned null.");
			onFailedToReceiveAd();
			return;
		}
		
		bannerController.loadBanner(this);
	}
	
	private void onEvvaVoBanner(BannerResponse response) {
		if (bannerController != null) {
			bannerController = null;
		}
		
		// Direct-deals ads get the whole response and the configuration, not a single network
		// entry.
		bannerController = new DirectDealsBannerController(mActivity,
				response, bannerConfiguration);
		
		if (bannerController == null) {
			AdsLogger.Log("BannerFactory returned null.");
			return;
		}
		
		bannerController.loadBanner(this);
	}
	
	private void onErrorResponse(final BaseResponse response) {
		// With retryGet the whole request is repeated from the first network; without it the
		// listener gets the error and both flags are cleared so loadBanner can start over.
		if (response.retryGet) {
			// перезапрос баннера
			currentAdIndex = 0;
			mResponse = null;

            mHandler.scheduleBannerLoad(0);
		} else {
			// если нужно отрисовать ошибку
			if (videoAdListener != null) {
				videoAdListener.onBannerLoadError(response);
			}
			ready = false;
			loading = false;
		}
	}

	@Override
	public void onReceiveAd() {
        bannerConfiguration.update(mActivity);
		// External ads report OK for the network that loaded; direct-deals ads only log here.
		if (mResponse.externalBannerInfo != null) {
			String reportingName = mResponse.externalBannerInfo[currentAdIndex]
					.getNetwork();
			mHandler.registerExternalReport(reportingName,
					ExternalBannerStatus.OK);
		} else {
			AdsLogger.Log("Direct Deals banner loaded");
		}

		// The flags are set before the listener runs, so showBanner may be called inside
		// onBannerLoaded.
		ready = true;
		loading = false;

		if (videoAdListener != null) {
			videoAdListener.onBannerLoaded();
		}
	}

	@Override
	public void onFailedToReceiveAd() {
        bannerConfiguration.update(mActivity);
        if (mResponse.externalBannerInfo != null) {
			String reportingName = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
			mHandler.registerExternalReport(reportingName, ExternalBannerStatus.ERROR); 
			
			if (currentAdIndex + 1 < mResponse.externalBannerInfo.length) {
				currentAdIndex++;
				onExternalBanner(mResponse);
			} else {
				if (mResponse.retryGet) {
					currentAdIndex = 0;
					mResponse = null;
                    mHandler.scheduleBannerLoad(0);
				} else {
					if (videoAdListener != null) {
						videoAdListener.onBannerLoadError(mResponse);
					}
					ready = false;
					loading = false;
				}
			}
        } else if (mResponse.videoBannerInfo != null){
            if (mResponse.retryGet) {
                currentAdIndex = 0;
                mResponse = null;
                mHandler.scheduleBannerLoad(0);
        	} else {
                AdsLogger.Log("Direct Deals banner failed to receive");
                if (videoAdListener != null) videoAdListener.onBannerLoadError(mResponse);
                ready = false;
        		loading = false;
        	}
		}
	}

	@Override
	public void onVideoStarted() {
		if (videoAdListener != null) {
			videoAdListener.onVideoStarted();
		}
	}

	@Override
	public void onClose() {
		if (videoAdListener != null) {
			videoAdListener.onBannerClose();
		}
		
		AdsLogger.Log("Banner closed");
        stopHandler();
	}

	@Override
	public void onShow() {
        if (videoAdListener != null) {
            videoAdListener.onBannerOpen();
        }
        bannerConfiguration.update(mActivity);
        if (mResponse.externalBannerInfo != null) {
            String reportingName = mResponse.externalBannerInfo[currentAdIndex]
                    .getNetwork();
            mHandler.registerImpression(reportingName);
        } else {
            String reportingName = mResponse.videoBannerInfo.getNetwork();
            mHandler.registerImpression(reportingName);
        }
	}

	@Override
	public void onClick() {
        bannerConfiguration.update(mActivity);
        if (mResponse.externalBannerInfo != null) {
            mHandler.registerClick(mResponse.externalBannerInfo[currentAdIndex]
					.getNetwork());
        } else {
            String reportingName = mResponse.videoBannerInfo.getNetwork();
            mHandler.registerClick(reportingName);
		}
	}

	@Override
	public void onVideoFinished() {
		if (videoAdListener != null) {
			videoAdListener.onVideoCompleted();
		}
		
        bannerConfiguration.update(mActivity);
		if (mResponse.externalBannerInfo != null) {
			String reportingName = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
            mHandler.registerVideoReport(reportingName);
		} else  {
			String reportingName = mResponse.videoBannerInfo.getNetwork();
            mHandler.registerVideoReport(reportingName);
		}
	}

	/**
	 * Passes the pause to the SDK of the current external network, picked by its network name;
	 * Chartboost gets both pause and stop, and "applifier" needs nothing.
	 */
	public void onPause() {
		
		AdsLogger.Log("Video banner was paused");
		
		if (mResponse != null && mResponse.externalBannerInfo != null &&
			    mResponse.externalBannerInfo[currentAdIndex] != null) {
		
			String banner = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
		
			AdsLogger.Log(banner);
		
			if (banner.equals("applifier")) {
				// nothing to pause for this network
			} else if (banner.equals("vungle")) {
				VunglePub.getInstance().onPause();
			} else if (banner.equals("adcolony")) {
				AdColony.pause();
			} else if (banner.equals("chartboost")) {
				Chartboost.onPause(mActivity);
				Chartboost.onStop(mActivity);
			}
		}
	}

	public void onResume() {
        // Restarts the handler first because onClose may have stopped it; then mirrors onPause,
        // with "applifier" pointing UnityAds at this activity again.
        startHandler();
		AdsLogger.Log("Video banner was resumed");
		if (mResponse != null && mResponse.externalBannerInfo !=null &&
			    mResponse.externalBannerInfo[currentAdIndex] != null) {
		
			String banner = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
		
			AdsLogger.Log(banner);
		
			if (banner.equals("applifier")) {
				UnityAds.changeActivity(mActivity);
			} else if (banner.equals("vungle")) {
				VunglePub.getInstance().onResume();
			} else if (banner.equals("adcolony")) {
				AdColony.resume(mActivity);
			} else if (banner.equals("chartboost")) {
				Chartboost.onStart(mActivity);
				Chartboost.onResume(mActivity);
			}
		}

	}


    /**
     * An inner class, so its callbacks write the outer banner's response and index fields
     * directly.
     */
    private class SeparateHandler extends AbstractSeparateThreadHandler
    {
        public SeparateHandler(Looper looper, Context context, BannerConfiguration bannerConfiguration)
        {
            super(looper, context, bannerConfiguration);
        }

        @Override
        void processEvvaVoBannerResponse(final BannerResponse response)
        {
            // The response and index are stored before the UI-thread work is posted, so the
            // controller callbacks that follow read the new response.
            currentAdIndex = 0;
            mResponse = response;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onEvvaVoBanner(response);
                }
            });
        }

        @Override
        void processExternalBannerResponse(final BannerResponse response)
        {
            currentAdIndex = 0;
            mResponse = response;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onExternalBanner(response);
                }
            });
        }

        /**
         * Errors keep the old response and index; onErrorResponse resets them only when a retry is
         * requested.
         */
        @Override
        void processErrorResponse(final BaseResponse response)
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onErrorResponse(response);
                }
            });
        }
    }
}
