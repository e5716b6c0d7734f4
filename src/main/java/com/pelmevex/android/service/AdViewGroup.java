package com.pelmevex.android.service;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.impl.UserProfile;
import com.pelmevex.android.service.player.PelmeVexVideoView;
import com.pelmevex.android.service.player.PlaybackListener;
import com.pelmevex.android.service.scripting.ScriptManager;
import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * JavaScript is switched on in initWebView, so the lint warning is suppressed for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdViewGroup implements DisplayHost {

	/**
	 * Set to true when newPlayer starts playback and back to false on close; while it is true,
	 * AdViewGroupInit does no setup in either branch.
	 */
	private static boolean isAdLoaded = false;
	private static boolean mLandscapeMode = false;

	enum LOAD_STATUS {
		NOT_STARTED, STARTED
	};
	/**
	 * STARTED from the first init that passes the guard until the zone or ad lookup fails or the
	 * ad closes; any init made while it is STARTED returns without setting anything up.
	 */
	private static LOAD_STATUS loadStatus = LOAD_STATUS.NOT_STARTED;

	// keys of the session map.
	private static final String CALENDAR_KEY = "calendar";
	private static final String CAMERA_KEY = "camera";
	private static final String KEY_CURRENT_PLAYBACK_TIME = "current-playback-time";
	private static final String KEY_IS_PLAYING = "is-playing";
	private static final String KEY_PLAYBACK_FINISHED = "playback-finished";
	private static final String VIBRATE_KEY = "vibrate";
	private static final String CARRIER_KEY = "carrier";
	private static final String LONG_KEY = "long";
	private static final String LAT_KEY = "lat";
	private static final String OPTOUT_KEY = "trk";
	private static final String SID_KEY = "sid";
	private static final String BUNDLE_KEY = "bundleIdentifier";
	private static final String APPID_KEY = "appid";
	private static final String UDID_KEY = "udid";
	private static final String MANU_KEY = "manu";
	private static final String MODEL_KEY = "model";
	private static final String OSVER_KEY = "osver";
    private static final String SDKVER_KEY = "sdkver";
    private static final String PUBLIC_IP_ADDRESS = "public_ip_address";

	/**
	 * Views are changed only inside runnables posted to this handler, so it is expected to run on
	 * the main looper.
	 */
	Context mContext;
	Handler mHandler;
	/**
	 * Stays null if the WebView constructor threw; createUI, initWebView and the service callback
	 * then skip their view work.
	 */
	private WebView webViewGroup;
	private FrameLayout rootLayout;

	private boolean mOnFocusFlag;
	private boolean mCloseVideo;

	private AdState mAd;
	private PelmeVexService service;
	private RelativeLayout mRelativeLayout;
	private ViewGroup mPostRollViewGroup;
	private boolean boundToService;
	private PelmeVexWebViewClient client;
	private PelmeVexVideoView videoView;

	/**
	 * Uses the codes listed above the playback listener; written by player callbacks and read by
	 * the runnable that play posts.
	 */
	private volatile int mPlaybackState;
	/**
	 * Milliseconds; reset to 0 at init, and play seeks to it when it is positive.
	 */
	private volatile int mCurrentPlaybackTime;
	/**
	 * Set by the completion listener. While it is true, getInternalPlaybackTime reports the full
	 * duration and stop leaves the player alone; play clears it.
	 */
	private volatile boolean mPlaybackFinished;
	/**
	 * While false, play re-attaches the player to mRelativeLayout; for audio it never turns true,
	 * so every play re-attaches.
	 */
	private boolean mVideoViewAdded;
	private boolean mVideoViewAudioFile;
	/**
	 * Init fills mWidth and mHeight with the display size; setFrame overwrites all four, and
	 * initVideoView applies them when the player is created.
	 */
	private volatile int mX;
	private volatile int mY;
	private volatile int mWidth;
	private volatile int mHeight;
	/**
	 * Any nonzero value gives the player a MediaController and a full-screen layout.
	 */
	private volatile int mControlStyle;
	/**
	 * Compared with the extra code in onError, where a match makes the listener report the error
	 * as handled.
	 */
	public static final int ERROR_SURFACE_HAS_BEEN_RELEASED = 0;
	private static final int TIME_FACTOR = 1000;
	private volatile int mDuration;

	/**
	 * The latest URL from newPlayer, reapplied by initVideoView if the player is created after the
	 * URL arrived.
	 */
	private String mUrl;




	private boolean isAdClose = false;

	// Keep the last Current Playback time in 1/1000th secs.
	private int mLastCurrentPlaybackTime = 0;

	/**
	 * An ActivityInfo orientation worked out at init; -1 until then.
	 */
	private int mLastOrientation = -1;

	private boolean mChangedOrientation = false;

	/**
	 * bindService in init leads here. Nothing is shown until onServiceConnected runs, because that
	 * is where the UI is built.
	 */
	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing boundToService stops a later initWebView from loading the ad HTML.
			service = null;
			boundToService = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder baseService) {
			// The cast expects the binder returned by PelmeVexService; any other binder type
			// throws ClassCastException.
			PelmeVexService.PelmeVexServiceBinder binder = (PelmeVexService.PelmeVexServiceBinder) baseService;
			service = binder.getService();
			boundToService = true;

			// createUI has to run first because it creates mRelativeLayout, which initVideoView
			// adds the player to. initWebView loads the HTML only because boundToService was set
			// just above.
			if (webViewGroup != null) {
				createUI();
				initWebView();
				initVideoView();
			}

			Loggy.activity("onServiceConnected");
		}

	};

	public static boolean isLandscapeMode() {
		return mLandscapeMode;
	}

	@SuppressLint("NewApi")
	public AdViewGroup(Context context, ViewGroup postRollViewGroup, String zone,
			Handler handler) {
		AdViewGroupInit(context, postRollViewGroup, zone, handler, null);
	}

	public AdViewGroup(Context context, ViewGroup postRollViewGroup, String zone,
			Handler handler, HashMap<String,String> map) {
		AdViewGroupInit(context, postRollViewGroup, zone, handler, map);
	}

	@SuppressLint("NewApi")
	public void  AdViewGroupInit(Context context, ViewGroup postRollViewGroup, String zone,
			Handler handler, HashMap<String,String> map) {
		if (isAdLoaded) {
			if (videoView == null) {
				return;
			}
		} else {
			// Only allow one instance of the ad to run..
			synchronized (this) {
				if (loadStatus == LOAD_STATUS.STARTED) {
					return;
				} else {
					loadStatus = LOAD_STATUS.STARTED;
				}
			}
			// Per-ad state is reset only on a fresh load, not when the isAdLoaded branch was
			// taken.
			mLandscapeMode = false;
			mVideoViewAdded = false;
			mCloseVideo = false;
			mContext = context;
			mHandler = handler;

			try {
				webViewGroup = new WebView(mContext);
			} catch(Exception e) {
				e.printStackTrace();
			}

			mPostRollViewGroup = postRollViewGroup;

			// Registration happens before the zone is checked, so this instance becomes the
			// display host even when the load then fails.
			DelegateFuncs.setDisplayHost(this);
			VideoFuncs.setDisplayHost(this);

			// Resetting loadStatus on failure lets a later init try again instead of being blocked
			// as already started.
			if (zone == null) {
				Loggy.adViewGroup("AdViewGroup invalid zone");
				loadStatus = LOAD_STATUS.NOT_STARTED;
				return;
			}

			mAd = getAdController(zone);

			if (mAd == null) {
				Loggy.adViewGroup("AdViewGroup invalid adcontroller");
				loadStatus = LOAD_STATUS.NOT_STARTED;
				return;
			}

			// Takes the screen size and rotation so the starting orientation can be recorded in
			// mLastOrientation.
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			int rotation = display.getRotation();

			// Before API 13 the size comes from the older getWidth and getHeight; later versions
			// fill a Point through getSize.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				mHeight = display.getHeight();
				mWidth = display.getWidth();
			} else {
				Point size = new Point();
				display.getSize(size);
				mHeight = size.y;
				mWidth = size.x;
			}

			// Rotation alone cannot tell which way the screen faces, because a device's natural
			// orientation may be landscape, so each case also compares width with height. For
			// example, ROTATION_90 at 1920x1080 gives LANDSCAPE, while ROTATION_90 at 1080x1920
			// gives REVERSE_PORTRAIT; ROTATION_0 falls to default, where a taller screen gives
			// PORTRAIT.
			switch (rotation) {
			case Surface.ROTATION_90:
				if (mWidth > mHeight) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
				break;
			case Surface.ROTATION_180:
				if (mHeight > mWidth) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

				}
				break;
			case Surface.ROTATION_270:
				if (mWidth > mHeight) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				break;
			default:
				if (mHeight > mWidth) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				break;
			}
			mLastOrientation = orientation;

			mPlaybackFinished = false;
			mCurrentPlaybackTime = 0;

			mOnFocusFlag = false;

			Intent intent = new Intent(mContext, PelmeVexService.class);
			// BIND_AUTO_CREATE starts the service if it is not running; the result arrives later
			// in connection.onServiceConnected.
			mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void rewardConfirmation() {
		// Passes the reward confirmation on to the ad's state object with this context.
		mAd.notifyRewardConfirmation(mContext);
		Loggy.activity("rewardConfirmation");
	}

	@Override
	public void newPlayer(final String url) {
		Loggy.log("DisplayHost", "newPlayer('" + url + "')");
		mUrl = url;

		// Treats the media as audio when the URL is empty or its last dot-separated piece is mp3
		// in any case; for example, "song.MP3" splits into a last piece "MP3", which matches.
		mVideoViewAudioFile = false;
		String[] split = url.split("\\.");
		int len = split.length;
		if(url.length() == 0) {
			mVideoViewAudioFile = true;
		} else if (len > 0 && split[len - 1].equalsIgnoreCase("mp3")) {
			mVideoViewAudioFile = true;
		}

		// Posts to mHandler and then, from that looper, waits 500 ms before setting the URI,
		// marking the ad loaded, and showing and starting the player; the player must already
		// exist from onServiceConnected by then.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
                // A Handler built with no arguments binds to the current thread's looper, which
                // here is mHandler's thread.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
					@Override
					public void run() {

                        Loggy.activity("onNewPlayer()");
                        videoView.setVideoURI(Uri.parse(mUrl));

                        synchronized (this) {
                            isAdLoaded = true;
                        }
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setEnabled(true);
                        videoView.start();
                    }
                }, 500);
			}
		});
	}

	@Override
	public void openURL(String url) {
		Loggy.log("DisplayHost", "openURL('" + url + "')");
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because startActivity from a context that is not an Activity requires
		// it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url));
		mContext.startActivity(i);
	}

	@Override
	public HashMap<String, String> getSession() {
		Loggy.log("DisplayHost", "getSession()");
		// Builds a new map on every call. Values that are not strings are turned into text by
		// concatenation, so a boolean becomes "true" or "false" and a null reference becomes
		// "null".
		HashMap<String, String> sessionMap = new HashMap<String, String>();

		sessionMap.put(UDID_KEY, PelmeVexService.getDeviceId_2());
		sessionMap.put(SID_KEY, PelmeVexService.getSessionId());
		sessionMap.put(APPID_KEY, PelmeVexService.getAppId());
		sessionMap.put(BUNDLE_KEY, PelmeVexService.getAppBundle());
		sessionMap.put(OPTOUT_KEY, "" + PelmeVexService.getAdTrackingOptOutFlag());
		sessionMap.put(LAT_KEY, "" + PelmeVexService.getLatitude());
		sessionMap.put(LONG_KEY, "" + PelmeVexService.getLongitude());
		sessionMap.put(CARRIER_KEY, PelmeVexService.getCarrier());
		sessionMap.put(MODEL_KEY, Build.MODEL);
		sessionMap.put(MANU_KEY, Build.MANUFACTURER);
		sessionMap.put(OSVER_KEY, Build.VERSION.RELEASE);
		sessionMap.put(SDKVER_KEY, "1.8.0");
		sessionMap.put(VIBRATE_KEY, "" + PelmeVexService.canVibrate());
		sessionMap.put(CAMERA_KEY, "" + PelmeVexService.canTakePhoto());
		sessionMap.put(CALENDAR_KEY, "" + PelmeVexService.canWriteCalendar());
        sessionMap.put(PUBLIC_IP_ADDRESS, "" + PelmeVexService.getPublicIpAddress());

		Loggy.delegate("sessionMap: " + sessionMap);
		Loggy.activity("sessionMap = " + sessionMap);

		return sessionMap;
	}

	@Override
	public HashMap<String, String> getSocialVars() {
		Loggy.log("DisplayHost", "getSocialVars()");
		// Returns the ad object's own map, not a copy made here.
		return mAd.getMbrixVars();
	}

	@Override
	public float getCurrentPlaybackTime() {
		Loggy.log("DisplayHost", "getCurrentPlaybackTime()");
		// The millisecond time is cached so play can resume from it, then converted to seconds;
		// for example, 2500 becomes 2.5f. The 1e-5 test on an int holds only for 0 or negative
		// values, and those all return 0.
		mLastCurrentPlaybackTime = getInternalPlaybackTime();
		int timeInSeconds = mLastCurrentPlaybackTime;
		Loggy.player("currentPlaybackTime(" + (timeInSeconds / 1000f) + ")");
		if (mLastCurrentPlaybackTime < 1e-5) {
			return 0;
		} else {
			return timeInSeconds / 1000f;
		}
	}

	@Override
	public void setControlStyle(int style) {
		Loggy.activity("setControlStyle");
		// Stored so initVideoView can reapply the style if the player does not exist yet.
		mControlStyle = style;
		setupVideoViewControlStyle(style);
	}

	@Override
	public int getControlStyle() {
		Loggy.log("AdViewGroup", "getControlStyle()");
		return 0;
	}

	@Override
	public void play() {
		Loggy.log("DisplayHost", "play()");
		// Blocks the calling thread for one second before the UI work is posted.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Loggy.log("DisplayHost", "play() in activity");
				if (!mVideoViewAdded) {
					// The player was already added in initVideoView, and a view cannot have two
					// parents, so the layout is emptied before the player is added again.
					mRelativeLayout.removeAllViews();
					mRelativeLayout.addView(videoView);

					if (!mVideoViewAudioFile) {
						mVideoViewAdded = true;
					}
					videoView.start();
				}

				// Picks the resume point. A positive stored time wins; otherwise the value cached
				// by the last getCurrentPlaybackTime is used, so 0 and 4200 seek to 4200 ms. After
				// completion no seek happens. The seek-complete listener restarts playback once
				// the seek ends.
				if(mCurrentPlaybackTime > 0 && !mPlaybackFinished) {
					Loggy.activity("onPause current = " + mCurrentPlaybackTime);
					videoView.seekTo(mCurrentPlaybackTime);
				} else if(!mPlaybackFinished) {
					Loggy.activity("onPause currentLast = " + mLastCurrentPlaybackTime);
					// If the video has not been through it's whole playback
					// Use the last recorded playback time as the default time...
					videoView.seekTo(mLastCurrentPlaybackTime);
				}

				// Cleared so that later time queries read the live player instead of the duration.
				mPlaybackFinished = false;
				// 2 = paused, 1 = playing
				if (mPlaybackState != 2) {
					// Logs the position only when the state is neither paused nor playing, such as
					// stopped or seeking.
					if (mPlaybackState != 1) {
						Loggy.activity("PlayVideo "
								+ videoView.getCurrentPosition());
					}
				}
			}
		});
	}

	@Override
	public void pause() {
		Loggy.log("DisplayHost", "pause()");
		// Runs directly on the caller's thread, unlike play.
		videoView.pause();
	}

	@Override
	public void stop() {
		// Once playback has completed, stopPlayback is not called.
		if (!mPlaybackFinished) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void setFrame(int x, int y, int w, int h) {
		Loggy.log("DisplayHost", "setFrame('" + x + "', '" + y + "', '" + w
				+ "', '" + h + "')");
		// The frame is stored so initVideoView can apply it to a player that does not exist yet; a
		// zero width or height hides the player instead.
		mX = x;
		mY = y;
		mWidth = w;
		mHeight = h;
		setupVideoViewPosition(x, y, w, h);
	}

	/**
	 * Returns milliseconds. After completion it gives the duration. With a positive stored time it
	 * gives the live position while playing, else the stored time. With no stored time it gives
	 * the live position while playing, else the last cached time.
	 */
	private int getInternalPlaybackTime() {
		if (mPlaybackFinished) {
			return videoView.getDuration();
		}
		if (mCurrentPlaybackTime > 0) {
			if (videoView.isPlaying()) {
				return videoView.getCurrentPosition();
			} else {
				return mCurrentPlaybackTime;
			}
		} else {
			if (videoView.isPlaying()) {
				// Once playback is under way, the player's background is made transparent again;
				// setupVideoViewPosition paints it black when hiding.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						videoView.setBackgroundColor(0x00000000);
					}
				});
				return videoView.getCurrentPosition();
			} else {
				return mLastCurrentPlaybackTime;
			}
		}
	}

	@SuppressLint("NewApi")
	private void createUI() {

		// In a FrameLayout, later children draw on top, so the RelativeLayout holding the video
		// sits above the web view. Transparent backgrounds let the page show around the video.
		rootLayout = new FrameLayout(mContext);
		// We need to set our layouts so that they fill the complete screen at
		// the position 0,0
		rootLayout.setLayoutParams(createMatchParentLayoutParams());

		// Remote debugging of web contents is switched on only for debuggable apps on API 19 and
		// later, where the call exists.
		if (Build.VERSION.SDK_INT >= 19
				&& (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		if (webViewGroup != null) {
			webViewGroup.setLayoutParams(createMatchParentLayoutParams());
			rootLayout.addView(webViewGroup);

			mRelativeLayout = new RelativeLayout(mContext);
			mRelativeLayout.setLayoutParams(createMatchParentLayoutParams());
			rootLayout.addView(mRelativeLayout);
			rootLayout.setBackgroundColor(0x00000000);
			webViewGroup.setBackgroundColor(0x00000000);

			// Software layering applies only from Honeycomb up to, but not including, Jelly Bean.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				webViewGroup.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// Set the root layout as our content
			mPostRollViewGroup.addView(rootLayout);
		}
	}

	private void initWebView() {
		if(webViewGroup == null) {
			return;
		}

		ScriptManager sm = ScriptManager.getInstance();
		// Gives ScriptManager this web view, so every execJS call in this class runs in the ad
		// page.
		sm.setView(webViewGroup);

		client = new PelmeVexWebViewClient();

		WebSettings settings = webViewGroup.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		// LOAD_NO_CACHE makes the web view skip its cache and fetch from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		webViewGroup.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webViewGroup.setWebViewClient(client);
		webViewGroup.setWebChromeClient(new WebChromeClient());
		if (boundToService) {

			Loggy.activity("webView: " + webViewGroup);
			Loggy.activity("service: " + service);
			Loggy.activity("adController: " + mAd);

			// The base URL lets relative references inside the ad HTML resolve against the ad's
			// local location.
			String html = mAd.getReplacedHtml();

			Loggy.activity("we are about to show: " + html);

			String baseUrl = mAd.getLocalUrl();
			webViewGroup.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
		}
	}

	private void initVideoView() {
		Loggy.adViewGroup("initVideoView()");
		// The player uses the post-roll group's context and must be added after createUI has made
		// mRelativeLayout. Stored URL, style and frame are reapplied because DisplayHost calls may
		// arrive before the player exists. Without a setFrame call, the player starts at 0,0 with
		// the display size recorded at init.
		videoView = new PelmeVexVideoView(mPostRollViewGroup.getContext());
		videoView.setLayoutParams(createWrapContentLayoutParams());
		mRelativeLayout.addView(videoView);
		setupVideoViewListener();
		if (mUrl != null) {
			videoView.setVideoURI(Uri.parse(mUrl));
		}
		setupVideoViewControlStyle(mControlStyle);
		setupVideoViewPosition(mX, mY, mWidth, mHeight);

		// Swallow move events so the web view does not scroll
		webViewGroup.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming only ACTION_MOVE keeps the page from scrolling while taps and other
				// events still reach it.
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
	}

	private class PelmeVexWebViewClient extends WebViewClient {
		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("mbrix://calendar_") || url.equals("mbrix://camera")) {
				// calendar and camera requests are ignored
			} else if (url.startsWith("mbrix://vibrate_")) {
				String[] parts = url.split("_");
				vibrateDevice(Long.valueOf(parts[1]));
			} else if (url.startsWith("mbrix://videotop")) {

				Loggy.activity("VideoStop");
				if(mRelativeLayout == null) {
					return true;
				}

				// Raises the video layer above the web view with a transparent background. Before
				// KitKat, bringToFront needs an explicit requestLayout and invalidate on the
				// parent before the new order is shown.
				mRelativeLayout.bringToFront();

                if(mRelativeLayout != null) {
                    mRelativeLayout.setBackgroundColor(0x00000000);
                }

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					rootLayout.requestLayout();
					rootLayout.invalidate();
				}

			} else if (url.startsWith("mbrix://webviewtop")) {

				if(view == null) {
					return true;
				}

				// The reverse of the branch above: the web view goes on top, and the video layer
				// behind it is painted opaque black.
				view.bringToFront();

                if(mRelativeLayout != null) {
                    mRelativeLayout.setBackgroundColor(0xFF000000);
                }

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					rootLayout.requestLayout();
					rootLayout.invalidate();
				}

			} else if (url.equals("mbrix://landscape")) {
				Loggy.log("mbrix-url-calls", "setLandscape orientation");
				int orientation = mLastOrientation;
				// Only the static flag changes here; no rotation is requested.
				mLandscapeMode = true;
			} else if(url.equals("mbrix://portrait") || url.equals("mbrix://sensor")) {
				// nothing to do
			} else if(url.startsWith("mbrix://command")) {
				// Passes on whatever follows the prefix. A URL without that exact prefix reaches
				// execCommand unchanged.
				String command = url.replace("mbrix://command?cmd=", "");
				ScriptManager.getInstance().execCommand(command);
			}
			else if (url.equals("mbrix://close")) {
				Loggy.activity("AdViewCloseEvent");
				// Close runs in this order: set mCloseVideo so the finish notifier hides the
				// player, notify the ad, stop the player, tell the page, record the ad in
				// UserProfile, unbind, then reset both static flags so another ad can load.
				mCloseVideo = true;
				mAd.notifyClose();
				if(videoView != null) {
					videoView.stopPlayback();
				}
				notifyPlayerPlaybackDidFinish();
				// Adding user profile
				UserProfile publicMap = new UserProfile(mContext);
				publicMap.addRecordForAd(mAd.getZone(), mAd.getOrderId(),
						mAd.getLineItemId(), mAd.getLocalAdId());
				publicMap.updateBackendIfNeeded();

				if (boundToService) {
					mContext.unbindService(connection);
					boundToService = false;
				}
				isAdLoaded = false;
				loadStatus = LOAD_STATUS.NOT_STARTED;

				Loggy.adViewGroup("finish: closed properly");
				return false;
			}
			return true;
		}
	}
	private AdState getAdController(String zone) {

		if(mAd == null) {
			Loggy.adViewGroup("ad failed: adController is null");
		}
		// init treats a null result as a failed load.
		return PelmeVexService.getByZone(zone);
	}

	/**
	 * Vibrates only when the service reports it can; any exception, such as a SecurityException
	 * without the vibrate permission, is logged and ignored.
	 */
	public void vibrateDevice(long milliseconds) {
		try {
			if (PelmeVexService.canVibrate()) {
				Vibrator v = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(milliseconds);
			}
		} catch (Exception t) {
			Loggy.activity("Vibrate Exception", t);
		}
	}

	private void notifyPlayerPlaybackDidFinish() {
		// Runs on a new thread. When the ad is closing, it then collapses the frame to 0x0, which
		// hides the player through the posted runnable.
		new Thread(new Runnable() {
			@Override
			public void run() {
				playerPlaybackDidFinish();
				if (mCloseVideo) {
					setupVideoViewPosition(0,
							0, 0, 0);
				}
			}
		}).start();
	}

	/**
	 * May be called from background threads, so all view work is posted to mHandler.
	 */
	private void setupVideoViewPosition(final int x, final int y,
			final int w, final int h) {

		Loggy.activity("setupVideoViewPosition");
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				// A zero width or height means hide. A "vast" ad is hidden at once; any other type
				// is hidden one second later by a handler on mHandler's looper.
				if (w == 0 || h == 0) {
					Loggy.activity("hiding video view");
					Loggy.activity("video view is 0");
					if (videoView != null) {
						videoView.setBackgroundColor(0xFF000000);

						Loggy.activity("AdState = " + mAd.getType());

						if (mAd.getType().equals("vast")) {
							try {
								videoView.setVisibility(View.GONE);
							} catch (Exception e) {
								Loggy.API("problem encountered in user code", e);
							}
						} else {
							Loggy.activity("VideoComplete = " + mPlaybackState);
							Handler handler = new Handler();

							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (videoView != null && !mAd.getType().equals("vast")) {
										try {
											videoView.setVisibility(View.GONE);
										} catch (Exception e) {
											Loggy.API("problem encountered in user code", e);
										}
									}
								}
							}, 1000);

						}
					}
				} else {
					// Margins inside the RelativeLayout set the position; for example,
					// setFrame(10, 20, 320, 180) gives a 320x180 box 10 px from the left and 20 px
					// from the top.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							w, h);
					params.leftMargin = x;
					params.topMargin = y;
					if (videoView != null) {
						videoView.setLayoutParams(params);
						// Places the player's surface above the window, so the web view cannot
						// cover it.
						videoView.setZOrderOnTop(true);
						videoView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}

	private void playerPlaybackDidFinish() {
		ScriptManager.getInstance().execJS("onPlayerPlaybackDidFinish()");
	}

	private void setupVideoViewListener() {
		// Records the duration and tells the page. The seek-complete listener restarts playback
		// after every seek, which is how the seeks in play resume video.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Loggy.player("onPrepared");
				mDuration = videoView.getDuration();

				notifyPlayerDurationAvailable();

				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						videoView.start();
					}
				});
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Loggy.player("onCompletion");
				mPlaybackFinished = true;
				notifyPlayerPlaybackDidFinish();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Loggy.activity("VideoView.onError(" + mp + ", " + what + ", "
						+ extra);

				Loggy.activity("VideoView onError");
				// Returning true marks the error as handled. Only an unknown error whose extra
				// code equals ERROR_SURFACE_HAS_BEEN_RELEASED is claimed; other errors go to the
				// player's default handling.
				return what == MediaPlayer.MEDIA_ERROR_UNKNOWN
						&& extra == ERROR_SURFACE_HAS_BEEN_RELEASED;

			}
		});

		// playback states: 0 = stopped, 1 = playing, 2 = paused,
		// 4 = seeking forward, 5 = seeking backward
		videoView.setPlaybackListener(new PlaybackListener() {
			// Holds the state from before a seek, so onSeekStopped restores it; for example,
			// playing (1) becomes 4 while seeking forward, then 1 again.
			private int lastState;

			@Override
			public void onSeekForwardStarted() {
				Loggy.player("onSeekForwardStarted()");
				lastState = mPlaybackState;
				mPlaybackState = 4;
				notifyPlayerPlaybackStateDidChange();
			}

			@Override
			public void onSeekBackwardStarted() {
				Loggy.player("onSeekBackwardStarted()");
				lastState = mPlaybackState;
				mPlaybackState = 5;
				notifyPlayerPlaybackStateDidChange();
			}

			@Override
			public void onSeekStopped() {
				Loggy.player("onSeekStopped()");
				mPlaybackState = lastState;
				notifyPlayerPlaybackStateDidChange();
			}

			@Override
			public void onPlaybackStopped() {
				Loggy.player("onPlaybackStopped");
				mPlaybackState = 0;
				notifyPlayerPlaybackStateDidChange();
			}

			@Override
			public void onPlaybackStarted() {
				Loggy.player("onPlaybackStarted()");
				// Unlike the other transitions, entering the playing state does not notify the
				// page.
				mPlaybackState = 1;
			}

			@Override
			public void onPlaybackPaused() {
				Loggy.player("onPlaybackPaused()");
				mPlaybackState = 2;
				notifyPlayerPlaybackStateDidChange();
			}
		});
	}

	/**
	 * Detaches the prepared, completion and playback listeners; the error listener stays set.
	 */
	private void removeVideoViewListener() {
		if (videoView != null) {
			videoView.setOnPreparedListener(null);
			videoView.setOnCompletionListener(null);
			videoView.setPlaybackListener(null);
		}
	}

	private void notifyOnWillClose() {
		// Like the other notify methods below, this runs its JavaScript call on a new thread so
		// the caller is not blocked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				onOnWillClose();
			}
		}).start();
	}

	private void onOnWillClose() {
		ScriptManager.getInstance().execJS("onWillClose()");
	}

	private void notifyPlayerDurationAvailable() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					playerDurationAvailable();
				} catch (Exception e) {
					Loggy.activity("error : in notifyPlayerDuration", e);
				}
			}
		}).start();
	}

	private void notifyPlayerPlaybackStateDidChange() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				playerPlaybackStateDidChange();
			}
		}).start();
	}

	private void notifyOrientationDidChange(final int orientation,
			final int w, final int h) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				orientationDidChange(orientation, w, h);
			}
		}).start();
	}

	private void notifyApplicationWillEnterForeground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				applicationWillEnterForeground();
			}
		}).start();
	}

	private void notifyApplicationDidEnterBackground() {
		Loggy.activity("Did Enter background");
		new Thread(new Runnable() {
			@Override
			public void run() {
				applicationDidEnterBackground();
			}
		}).start();
	}

	private void notifyPhotoCaptured(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				shouldRotateToOrientation(url);
			}
		}).start();
	}

	private void shouldRotateToOrientation(String url) {
		// The url is placed between single quotes as the JavaScript string argument.
		ScriptManager.getInstance().execJS("onShouldRotateToOrientation('" + url + "')");
	}

	/**
	 * Starts a thread that runs the page's onOrientationWillChange handler.
	 */
	private void notifyCalendarEvent() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				orientationWillChange();
			}
		}).start();
	}

	private void orientationWillChange() {
		ScriptManager.getInstance().execJS("onOrientationWillChange()");
	}

	private void applicationDidEnterBackground() {
		ScriptManager.getInstance().execJS("onApplicationDidEnterBackground()");
	}

	private void applicationWillEnterForeground() {
		ScriptManager.getInstance().execJS("onApplicationWillEnterForeground()");
	}

	private void orientationDidChange(int orientation, int w, int h) {
		// The numbers are concatenated into the call; for example, (0, 1080, 1920) becomes
		// onOrientationDidChange(0, 1080, 1920).
		ScriptManager.getInstance().execJS("onOrientationDidChange(" + orientation + ", " + w + ", " + h + ")");
	}

	private void playerPlaybackStateDidChange() {
		ScriptManager.getInstance().execJS("onPlayerPlaybackStateDidChange()");
	}

	private void playerDurationAvailable() {
		ScriptManager.getInstance().execJS("onPlayerDurationAvailable()");
	}

	private ViewGroup.LayoutParams createMatchParentLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * The player starts at wrap-content size until setupVideoViewPosition or
	 * setupFullscreenVideoView replaces its layout params.
	 */
	private android.view.ViewGroup.LayoutParams createWrapContentLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void setupVideoViewControlStyle(int style) {
		// A new MediaController is created on each nonzero call, and the full-screen layout
		// replaces any frame set earlier; style 0 removes the controller but keeps the current
		// layout.
		if (style != 0) {
			if (videoView != null) {
				videoView.setMediaController(new MediaController(mContext));
				setupFullscreenVideoView();
			}
		} else if (videoView != null) {
			videoView.setMediaController(null);
		}
	}

	/**
	 * RelativeLayout params that match the parent with zero margins fill mRelativeLayout, which
	 * itself fills the root layout.
	 */
	private void setupFullscreenVideoView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 0;
		params.bottomMargin = 0;
		Loggy.activity("setupFulscreenVideoView()");
		videoView.setLayoutParams(params);
	}
}
