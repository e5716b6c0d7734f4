/*
 * Fullscreen activity that plays a cached video file, then shows an HTML end card with close and
 * repeat buttons, and reports each step as a local broadcast. onCreate reads the intent extras
 * first, because the video path and the WebView content are built from them. The browser layer
 * sits under the video layer and is revealed once playback completes. Each broadcast carries the
 * package name, placeId and eventName so a receiver can match it to its banner. A main-thread
 * Handler reruns updateTimerThread every second to show the seconds left. It is posted when the
 * video is prepared and on resume, and removed on pause and on completion.
 */
package com.evvavo.sdk.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.resources.CloseButtons;
import com.evvavo.sdk.android.resources.RepeatButtons;
import com.evvavo.sdk.android.view.thirdParty.DirectDealsBannerController;

public class VideoBannerActivity extends Activity {
	/**
	 * Intent extra keys; PLACE_ID, EVENT_NAME and PACKAGE_NAME are also used as extras on the
	 * outgoing broadcasts.
	 */
	public static final String HTML_BODY = "HTML_BODY";
    public static final String VIDEO_URL = "VIDEO_URL";
    public static final String PLACE_ID = "placeId";
    public static final String EVENT_NAME = "eventName";
    public static final String PACKAGE_NAME = "packageName";

    /**
     * Broadcast actions; this class sends the started, show, finished, click and close actions.
     */
    public static final String ON_FINISHED_BROADCAST = "dd_video_onfinished_broadcast";
    public static final String ON_CLICK_BROADCAST = "dd_video_onclick_broadcast";
    public static final String ON_SHOW_BROADCAST = "dd_video_onshow_broadcast";
    public static final String ON_CLOSE_BROADCAST = "dd_video_onclose_broadcast";
    public static final String ON_FAILED_BROADCAST = "dd_video_onfailed_broadcast";
    public static final String ON_RECEIVE_BROADCAST = "dd_video_onreceive_broadcast";
    public static final String ON_STARTED_BROADCAST = "dd_video_onstarted_broadcast";

    /**
     * Parsed from the VIDEO_URL extra and appended to a cache directory path, so it is used as a
     * file name and not fetched.
     */
    Uri videoHost;
	String htmlBody;
	VideoView videoView;
	private RelativeLayout mainVideoBannerActivity;
	private RelativeLayout mainVideoView;
	private RelativeLayout mainBrowserView;
    private TextView videoTimer;
    /**
     * One-shot flags so show, finished and click are broadcast at most once per playback; only
     * startVideo resets them, so replays from the repeat button do not send them again.
     */
    private boolean isShowed;
    private boolean isCompleted;
    private boolean isClicked;
    private String placeId;
    private String eventName;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			     WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
			    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: initParams must run first because initBrowser needs htmlBody and
        // initVideoView needs videoHost; containers must exist before anything is added to them;
        // the timer must exist before initVideoView, which starts playback whose prepared callback
        // writes to it.
        initParams();
		initContainers();
		initBrowser();
        initVideoTimer();
		initVideoView();

		// The end card stays hidden until the completion listener reveals it.
		mainBrowserView.setVisibility(View.INVISIBLE);
		mainVideoView.setVisibility(View.VISIBLE);
		
		android.widget.RelativeLayout.LayoutParams videoBannerLayout = 
				new RelativeLayout.LayoutParams(
					        RelativeLayout.LayoutParams.MATCH_PARENT, 
					        RelativeLayout.LayoutParams.MATCH_PARENT);
		
		setContentView(mainVideoBannerActivity, videoBannerLayout);	
 	}
	
	private void initContainers() {
        mainVideoBannerActivity = new RelativeLayout(this);
        mainBrowserView = new RelativeLayout(this);
        mainVideoView = new RelativeLayout(this);

        android.widget.RelativeLayout.LayoutParams containerLayoutParams =
                                        new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT);

        mainVideoBannerActivity.setBackgroundColor(Color.rgb(0, 0, 0));
        mainVideoBannerActivity.addView(mainBrowserView, containerLayoutParams);
        // The video layer is added last, so it is drawn above the browser layer; both fill the
        // root.
        mainVideoBannerActivity.addView(mainVideoView, containerLayoutParams);

    }
	
	private void initVideoView() {
		videoView = new VideoView(this);
        mainVideoView.addView(videoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
 
        // The cast holds because the view's parent is a RelativeLayout, so its params are
        // RelativeLayout params.
        android.widget.RelativeLayout.LayoutParams params =
                (android.widget.RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The file is looked up under "/mntpCache/" in external storage when that is writable,
        // otherwise under the app's files directory; a videoHost of "abc.mp4" gives
        // "<storage>/mntpCache/abc.mp4".
        if (DirectDealsBannerController.isExternalStorageWritable())
        {
        	videoView.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory()
                    + "/mntpCache/" + videoHost));

            AdsLogger.Log("Video banner loaded successfully from: " +
                    Uri.parse(Environment.getExternalStorageDirectory()
                            + "/mntpCache/" + videoHost));
        }
        else
        {
        	videoView.setVideoURI(Uri.parse(getApplicationContext().getFilesDir()
                    + "/mntpCache/" + videoHost));

            AdsLogger.Log("Video banner loaded successfully from: " +
                    Uri.parse(getApplicationContext().getFilesDir()
                            + "/mntpCache/" + videoHost));
        }

        setupVideoViewListeners();
	}

    private void setupVideoViewListeners() {
        // Playback errors close the ad instead of showing the end card; returning true tells the
        // player the error was handled, so the completion listener does not also run.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                AdsLogger.Log("Video play error");
                sendEventBroadcast(ON_CLOSE_BROADCAST);
                mainVideoBannerActivity.removeView(mainVideoView);
                finish();
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaplayer) {
                if (!isShowed) {
                    sendEventBroadcast(ON_SHOW_BROADCAST);
                    isShowed = true;
                }
                // Remaining time uses integer division: duration 30000 ms at position 500 ms gives
                // 29500 / 1000 = 29 seconds.
                videoTimer.setText( (videoView.getDuration() - videoView.getCurrentPosition()) / 1000 + " seconds");
                handler.postDelayed(updateTimerThread, 1000);
                AdsLogger.Log("Video prepared");
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	
            @Override
            public void onCompletion(MediaPlayer player) {
                // On completion the timer stops and the video layer is removed from the root,
                // which uncovers the end card; the repeat button adds the layer back.
                if (!isCompleted) {
                    sendEventBroadcast(ON_FINISHED_BROADCAST);
                    isCompleted = true;
                }
                AdsLogger.Log("Video stoped");
                handler.removeCallbacks(updateTimerThread);
                mainVideoBannerActivity.removeView(mainVideoView);
                mainBrowserView.bringToFront();
                mainBrowserView.setVisibility(View.VISIBLE);
            }
        });

        startVideo();
    }

    /**
     * VideoView queues start until the file is prepared, so the started broadcast goes out before
     * the show broadcast from onPrepared.
     */
    private void startVideo(){
        try {
            isShowed = false;
            isCompleted = false;
            isClicked = false;
        	videoView.start();
            sendEventBroadcast(ON_STARTED_BROADCAST);
        }
        catch (Exception e){
            AdsLogger.error("Video file playing error: ", e);
        }
    }

    private void initVideoTimer(){
        videoTimer = new TextView(this);
        mainVideoView.addView(videoTimer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams timerLayoutParams = (android.widget.RelativeLayout.LayoutParams)
                                                                               videoTimer.getLayoutParams();
        // Places the countdown at the bottom of the video layer, drawn over the video.
        timerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoTimer.setText("xx seconds");
        videoTimer.bringToFront();
    }

	private void initBrowser() {
		WebView webView = new WebView(this);
		// Scrolling is turned off so the end card behaves as a fixed page.
		webView.setScrollContainer(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false); 
		
		try {
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			AdsLogger.error("Direct Deals html code wrong: ", e);
		}
		
		webView.setWebViewClient(mWebClient);
        // The HTML comes straight from the intent with no base URL; links in it are handled by
        // mWebClient.
        webView.loadDataWithBaseURL(null, htmlBody, "text/html", "UTF-8", null);
		mainBrowserView.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Both buttons live in the browser layer, close on the right and repeat on the left, so
		// they appear only with the end card.
		addCloseButton();
		addRepeatButton();
	}
	
	private void initParams() {
		videoHost = Uri.parse(getIntent().getStringExtra(VIDEO_URL));
		htmlBody = getIntent().getStringExtra(HTML_BODY);
		placeId = getIntent().getStringExtra(PLACE_ID);
		eventName = getIntent().getStringExtra(EVENT_NAME);
	}
	
	private void addRepeatButton() {
        final float density = getResources().getDisplayMetrics().density;
        ImageButton repeatButton = new ImageButton(this);
        Bitmap repeatBitmap = RepeatButtons.load(mainBrowserView.getResources().getDisplayMetrics().densityDpi);
        repeatButton.setImageBitmap(repeatBitmap);
        repeatButton.setBackgroundColor (0x00000000);
        // Button size in pixels is density * 36 + 6: density 2.0 gives 78 px and density 1.5 gives
        // 60 px.
        int buttonSize = (int) (density * 36.0f + 6.0f);
        mainBrowserView.addView(repeatButton, buttonSize, buttonSize);
        RelativeLayout.LayoutParams repeatButtonLayoutParams = (android.widget.RelativeLayout.LayoutParams) repeatButton.getLayoutParams();
        repeatButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        repeatButton.bringToFront();
        repeatButton.setOnClickListener(new View.OnClickListener() {
            // The video layer is absent only after completion, which is also the only time this
            // button is visible, so adding it back does not duplicate it.
            public void onClick(View v) {
                mainVideoBannerActivity.addView(mainVideoView, LayoutParams.MATCH_PARENT,
                                                               LayoutParams.MATCH_PARENT);
                mainBrowserView.setVisibility(View.INVISIBLE);
                videoView.start();
            }
        });
	}
	
	private void addCloseButton() {
        final float density = getResources().getDisplayMetrics().density;
        ImageButton closeButton = new ImageButton(this);
        closeButton.setBackgroundColor (0x00000000);
        Bitmap closeBitmap = CloseButtons.load(mainBrowserView.getResources().getDisplayMetrics().densityDpi);
        closeButton.setImageBitmap(closeBitmap);
        int buttonSize = (int) (density * 36.0f + 6.0f);
        mainBrowserView.addView(closeButton, buttonSize, buttonSize);
        RelativeLayout.LayoutParams closeButtonLayoutParams = (android.widget.RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close broadcast is sent before finish so the banner hears of the close while
                // this activity is still alive.
                sendEventBroadcast(ON_CLOSE_BROADCAST);
                finish();
            }
        });
        closeButton.bringToFront();
	}

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app's process get these
     * events.
     */
    private void sendEventBroadcast(String eventName){
        Intent intent = new Intent(eventName);
        intent.putExtra(PACKAGE_NAME, getPackageName());
        intent.putExtra(PLACE_ID, placeId);
        intent.putExtra(EVENT_NAME, this.eventName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // Three kinds of link: a hierarchical URI is opened as is; an opaque one containing
        // "redirect_to:" opens the text after that marker; one containing "app_id:" opens the
        // store page for the id after it, so "cmd:app_id:com.example.game" gives id
        // com.example.game; anything else is only logged.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String redirectUrl = "unknown";
            if (uri.isHierarchical()) {
                redirectUrl = url;
                Log.d("Hierarchical uri: ", url);
                showRedirection(redirectUrl);
            } else {
                int redirTypeIndex = url.indexOf("redirect_to:");
                int appIdTypeIndex = url.indexOf("app_id:");
                // "redirect_to:" is checked before "app_id:", so a link holding both markers is
                // treated as a redirect.
                if (redirTypeIndex >= 0) {
                    redirTypeIndex = redirTypeIndex + "redirect_to:".length();
                    redirectUrl = url.substring(redirTypeIndex);
                    showRedirection(redirectUrl);
                } else if (appIdTypeIndex >= 0) {
                    appIdTypeIndex = appIdTypeIndex + "app_id:".length();
                    redirectUrl = url.substring(appIdTypeIndex);
                    redirectUrl = "http://play.google.com/store/apps/details?id=" + redirectUrl;
                    showRedirection(redirectUrl);
                } else {
                    redirectUrl = "unknown";
                    AdsLogger.Log("Unknown type of link: " + url);
                }
                Log.d("new URL: ", redirectUrl + ")");
            }

            Log.d("Redirect to: ", url);

            // Every link tap, even an unknown one, counts as a click once, then closes the ad;
            // returning true stops the WebView from loading the URL itself.
            if (!isClicked) {
                sendEventBroadcast(ON_CLICK_BROADCAST);
                isClicked = true;
            }

            sendEventBroadcast(ON_CLOSE_BROADCAST);
            finish();
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("WebView error loading: ", description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the video and removing the timer callback keeps the countdown from running while
        // the activity is in the background.
        videoView.pause();
        videoView.setKeepScreenOn(false);
        handler.removeCallbacks(updateTimerThread);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback and restarts the countdown loop after a one-second delay.
        videoView.start();
        videoView.setKeepScreenOn(true);
        handler.postDelayed(updateTimerThread, 1000);
    }

    /**
     * Failures to find or start a viewer are only logged, and the activity finishes either way.
     */
    private void showRedirection(String url){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            AdsLogger.Log(String.format("May be used wrong URL [%s], exception: %s", url,
                    e.toString()));
        }
        catch (Exception e)
        {
            AdsLogger.Log("Exception: " + e.toString());
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the video has completed; after that it broadcasts close and then
        // takes the default back action.
        if (isCompleted)
        {
            sendEventBroadcast(ON_CLOSE_BROADCAST);
            super.onBackPressed();
        }
    }


    /**
     * Created while the activity is being built on the main thread, so the timer runnable runs on
     * the UI thread and may update the TextView.
     */
    private Handler handler = new Handler();
    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            videoTimer.setText( (videoView.getDuration() - videoView.getCurrentPosition()) / 1000 + " seconds");
            // Posts itself again after each update, so the loop continues until removeCallbacks is
            // called in onPause or on completion.
            handler.postDelayed(this, 1000);
        }
    };
}
