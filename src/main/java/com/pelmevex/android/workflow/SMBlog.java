package com.pelmevex.android.workflow;

import android.util.Log;

import com.pelmevex.android.trackers.StackifyLoggerThread;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Static logging facade. The constructor turns logging on and starts the logger thread, so
 * getInstance must run before writeLog, or logger is still null.
 */
public class SMBlog {
	private static final String HostUrl = "http://collector.example/logger";
	static StackifyLoggerThread logger;
	private static SMBlog instance;
	private static boolean loggingOn;
	private static boolean testMode;

	public static boolean isLoggingOn() {
		return loggingOn;
	}

	public static void setLoggingOn(boolean loggingOn) {
		SMBlog.loggingOn = loggingOn;
	}
	
	/**
	 * Created lazily without synchronization.
	 */
	public static SMBlog getInstance() {
		if (instance==null)
			instance = new SMBlog();
		return instance;
	}

	private SMBlog() {
		loggingOn = true;
		testMode = false;
		logger = StackifyLoggerThread.getLogger();
		logger.start();
	}

	public static void writeLog(String jsonMsg) {

		if(!loggingOn)
			return;
		
		logger.log(jsonMsg);
	}

	/**
	 * The stack trace is appended after " : ". If building it fails, the message is logged
	 * unchanged.
	 */
	public static void writeLogWithException(String jsonMsg, Exception e) {
		if(!loggingOn)
			return;

		try {
			jsonMsg +=" : "+Log.getStackTraceString(e);
		} catch (Exception e2) {
		}
		logger.log(jsonMsg);
	}

	public static void sendToStackify(String blob) {
		sendToStackify("AndroidSDK", blob);
	}

	/**
	 * In test mode the blob only goes to Logcat. Otherwise it is POSTed as a single URL-encoded
	 * form field named key, through a new client per call with a 20 s connect and 10 s read
	 * timeout. Errors are printed and swallowed.
	 */
	public static void sendToStackify(String key, String blob) {
		if(testMode) {
			Log.d("SMBlog", key+":"+blob);
			return;
		}
		
		try {
			final int POING_POINT_TIMEOUT = 20000;
			final int SOCKET_TIMEOUT = 10000;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, POING_POINT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpServicePOSTCall = new HttpPost();
			httpServicePOSTCall.setHeader("Accept","application/json; charset=UTF-8");
			httpServicePOSTCall.setHeader("Accept-Language","en-US,en;q=0.8");
			httpServicePOSTCall.setURI(new URI(HostUrl));
			new StringEntity(blob);
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair(key, blob));
			httpServicePOSTCall.setEntity(new UrlEncodedFormEntity(params));	
			
			try {
				httpClient.execute(httpServicePOSTCall);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
