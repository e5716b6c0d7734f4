/*
 * Downloads a video ad from a URL into a local cache folder, then launches VideoBannerActivity to
 * play it and relays that activity's local broadcasts to an ExternalVideoAdListener. loadBanner
 * starts a background thread that streams the file to disk and reports the outcome through the
 * base class's one-shot postReceivedAd or postFailedToReceived. showBanner must follow a
 * successful load, because it passes the downloaded file name to the activity. The broadcast
 * receiver, registered in the constructor, maps each action to a listener callback and deletes the
 * shown file on close. A separate static thread removes cached files older than twelve hours.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.evvavo.sdk.android.view.VideoBannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class DirectDealsBannerController extends ExternalVideoBannerController {

	/**
	 * Milliseconds allowed for the whole download; used both as the watchdog timer delay and as
	 * the socket read timeout.
	 */
	private static final int FILE_LOADING_TIMEOUT = 60000;
	private static final int URL_CONNECTION_TIMEOUT = 5000;
	private String videoUrl;
    /**
     * Cache folder named mntpCache, under external storage when it is mounted and otherwise under
     * the app's files directory; the cache-clearing thread works out the same location on its own.
     */
    private File newCacheDirectory;
    private File file;
    /**
     * Name of the most recently downloaded file inside newCacheDirectory, set by the load thread
     * and read by showBanner.
     */
    private String serverFileName = "";
    /**
     * Copy of serverFileName taken when the ad is shown, so the close broadcast deletes the file
     * that was actually played even if a later load changes serverFileName.
     */
    private String fileToDelete = "";
	private String html;
	private Activity activity;
	private Timer timer;
    private String showingFile = "";

	private String bannerId;
	private String eventName;


	public DirectDealsBannerController(Activity activity, BannerResponse bannerResponse,
			BannerConfiguration bannerConfiguration) {
		super();
		this.activity = activity;
		this.videoUrl = bannerResponse.banner.getHtml();
		this.html = bannerResponse.videoBannerInfo.getHtmlCode();
		// new Handler() binds to the Looper of the constructing thread, so the controller must be
		// built on a thread that has one; results from the download thread are delivered there.
		handler = new Handler();
        newCacheDirectory = new File(getVideoFilePath(), "mntpCache");
        // The result of mkdir is ignored; if the folder already exists it simply stays as it is.
        newCacheDirectory.mkdir();

		bannerId = bannerConfiguration.getBannerId();
		eventName = bannerConfiguration.getEventName();
		// mIntentReceiver is a field initializer, so it already exists when this runs;
		// unregistering first leaves at most one registration of it.
		LocalBroadcastManager.getInstance(activity) .unregisterReceiver(mIntentReceiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction("dd_video_onclick_broadcast");
		filter.addAction("dd_video_onclose_broadcast");
		filter.addAction("dd_video_onfailed_broadcast");
		filter.addAction("dd_video_onfinished_broadcast");
		filter.addAction("dd_video_onreceive_broadcast");
		filter.addAction("dd_video_onshow_broadcast");
		filter.addAction("dd_video_onstarted_broadcast");
		LocalBroadcastManager.getInstance(activity).registerReceiver(mIntentReceiver, filter);
	}

    /**
     * Counts external storage as usable only when it is mounted read-write; this is the single
     * test for choosing shared storage over the app's private files directory.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static void clearCacheInBackground(Context context) {
        new DirectDealsClearCacheThread(context).start();
    }

	@Override
	public void showBanner() {
        fileToDelete = serverFileName;
		// The activity receives only the bare file name, not a full path, plus the HTML body and
		// the placement and event identifiers that it echoes back in its broadcasts.
		Intent intent = new Intent(activity, VideoBannerActivity.class);
        intent.putExtra("VIDEO_URL", fileToDelete);
		intent.putExtra("HTML_BODY", html);
		intent.putExtra("placeId", bannerId);
		intent.putExtra("eventName", eventName);
		activity.startActivity(intent);
	}

	@Override
	public void loadBanner(ExternalVideoAdListener listener) {
		adListener = listener;
        loadVideoFile();
	}

	/**
	 * The timer is a watchdog that reports failure and interrupts this thread after
	 * FILE_LOADING_TIMEOUT; every exit path cancels it in the finally block.
	 */
	private class DirectDealsBannerLoadThread extends Thread {
		
		@Override
		public void run() {
			HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
			try {
				// Cancels a watchdog left over from an earlier load before arming a new one.
				if (timer != null)
					timer.cancel();
				timer = new Timer();
				// Re-opens the one-shot notification gate so the first result of this load reaches
				// the listener.
				shouldNotify = true;
                String[] pieces = videoUrl.split("/");
                // Prefixes the last path segment of the URL with the current time in milliseconds,
                // so a URL ending in /clip.mp4 at time 123456 yields 123456clip.mp4 and successive
                // downloads get distinct names.
                serverFileName = System.currentTimeMillis() + pieces[pieces.length-1];
                file = new File(newCacheDirectory, serverFileName);
				// An existing file counts as already downloaded and is reported at once, without
				// opening a connection.
				if (file.exists()) {
					postReceivedAd();
                    return;
				}
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// If the download has already reported success, shouldNotify is false by
						// the time this runs on the handler, so the listener is not told about a
						// failure.
						postFailedToReceived();
						if (DirectDealsBannerLoadThread.this != null) {
							AdsLogger.Log("Timeout interrupt of video file loading");
							DirectDealsBannerLoadThread.this.interrupt();
						}
					}
				}, FILE_LOADING_TIMEOUT);
				URL url = new URL(videoUrl);
                connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(URL_CONNECTION_TIMEOUT);
				connection.setReadTimeout(FILE_LOADING_TIMEOUT);
				connection.connect();
				// expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    AdsLogger.Log("Video banner connected error: Server returned HTTP "
							+ connection.getResponseCode() + " " + connection.getResponseMessage());
					// A load that fails stops listening for this placement's broadcasts.
					LocalBroadcastManager.getInstance(activity).unregisterReceiver(mIntentReceiver);
					postFailedToReceived();
					return;
				}
                input = connection.getInputStream();
                if (!file.canWrite())
					AdsLogger.Log("File reading now");
                output = new FileOutputStream(file);
				byte data[] = new byte[4096];
				int count;
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((count = input.read(data)) > 0) {
					output.write(data, 0, count);
				}
                // Success is reported only when the written file can be read back.
                if (file.canRead()) {
					postReceivedAd();
				}
			} catch (Exception e) {
				AdsLogger.error("Video banner loading error", e);
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(mIntentReceiver);
                postFailedToReceived();
			} finally {
				// Output is closed before input; a close failure also posts a failure, which is
				// silent if a result was already delivered.
				try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (Exception e) {
                    AdsLogger.error("Direct Deals file close error: ", e);
                    postFailedToReceived();
                }
				if (connection != null)
					connection.disconnect();
				if (timer != null)
					timer.cancel();
			}
		}
	}

	private void loadVideoFile() {
		new DirectDealsBannerLoadThread().start();
	}

	/**
	 * LocalBroadcastManager delivers these actions to every registered controller in the process,
	 * so each controller accepts only intents whose packageName, placeId and eventName extras all
	 * match its own.
	 */
	private boolean isExpectedIntent(Intent intent) {
		AdsLogger.Log(activity.getPackageName() + " " + bannerId + " " + eventName
				+ " was checked");
		return activity.getPackageName().equals(intent.getStringExtra("packageName"))
				&& bannerId.equals(intent.getStringExtra("placeId"))
				&& eventName.equals(intent.getStringExtra("eventName"));
	}

	/**
	 * Turns each VideoBannerActivity broadcast action into the matching listener callback; close
	 * and failed also unregister the receiver, which ends event delivery for this controller.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isExpectedIntent(intent)) {
				switch (intent.getAction()) {
				case "dd_video_onclick_broadcast":
					if (adListener != null)
						adListener.onClick();
					break;
				case "dd_video_onclose_broadcast":
					if (adListener != null)
						adListener.onClose();
					LocalBroadcastManager.getInstance(activity).unregisterReceiver(mIntentReceiver);
                    // Deletes the file recorded in showBanner, so each video that was shown is
                    // removed from the cache once it is closed.
                    File file = new File(newCacheDirectory, fileToDelete);
                    if (file.exists()) {
                        file.delete();
                        AdsLogger.Log("Video file was show and delete");
                    }
					break;
				case "dd_video_onfailed_broadcast":
					if (adListener != null)
						adListener.onFailedToReceiveAd();
					LocalBroadcastManager.getInstance(activity).unregisterReceiver(mIntentReceiver);
					break;
				case "dd_video_onfinished_broadcast":
					if (adListener != null)
						adListener.onVideoFinished();
					break;
				case "dd_video_onreceive_broadcast":
					if (adListener != null)
						adListener.onReceiveAd();
					break;
				case "dd_video_onshow_broadcast":
					if (adListener != null)
						adListener.onShow();
					break;
				case "dd_video_onstarted_broadcast":
					if (adListener != null)
						adListener.onVideoStarted();
					break;
				default:
					break;
				}
			}
		}
	};

    /**
     * Uses the same rule as the cache thread: the external storage root when it is mounted,
     * otherwise the activity's private files directory.
     */
    public File getVideoFilePath(){
        File dir;
        if( isExternalStorageWritable() ){
            dir = Environment.getExternalStorageDirectory();
        }else{
            dir = activity.getFilesDir();
        }
        return dir;
    }

    /**
     * Deletes files in mntpCache whose last-modified time is more than CACHE_TTL in the past; with
     * the 12-hour TTL, a file written 13 hours ago is removed and one written 11 hours ago is
     * kept.
     */
    private static class DirectDealsClearCacheThread extends Thread {

        private Context mContext;
        private static final long CACHE_TTL = TimeUnit.HOURS.toMillis(12);

        public DirectDealsClearCacheThread(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            File cacheDir;

            AdsLogger.Log("start mntpCache clear");

            if (isExternalStorageWritable()) {
                cacheDir = new File(Environment.getExternalStorageDirectory(), "mntpCache");
            } else {
                cacheDir = new File(mContext.getApplicationContext().getFilesDir(), "mntpCache");
            }

            if (cacheDir.exists()) {
                File[] cacheFileList = cacheDir.listFiles();
                // delete cached files older than CACHE_TTL
                for (int i = 0; i < cacheFileList.length; i++) {
                    AdsLogger.Log("Check file: " + cacheFileList[i]);
                    File file = new File(cacheFileList[i], "");
                    if (file.exists()) {
                        if (file.lastModified() < System.currentTimeMillis() - CACHE_TTL) {
                            AdsLogger.Log("Deleting...");
                            file.delete();
                        }
                    }
                }
                // File.delete removes a directory only when it is empty, so the folder stays while
                // any younger file remains in it.
                cacheDir.delete();
            }
        }
    }

    public String getShowingFile() {
        return showingFile;
    }

    public void setShowingFile(String showingFile) {
        this.showingFile = showingFile;
    }
}
