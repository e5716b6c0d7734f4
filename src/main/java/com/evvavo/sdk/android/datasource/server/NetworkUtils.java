/*
 * Sends ad API calls as JSON POSTs through a lazily created singleton; the five endpoint methods
 * only choose a URL from NetworkConfig and delegate to makeAPIPostRequest. Each request builds its
 * own MyHTTPClient, reads the whole body as text and shuts that client's connection manager down
 * afterwards. Callers get the raw body to parse, or a ServerException for any failure.
 */
package com.evvavo.sdk.android.datasource.server;

import com.evvavo.sdk.android.AdsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {
	private static NetworkUtils instance;

	/**
	 * Creates the instance on first use, checking again inside the class lock so two racing
	 * threads do not both construct one.
	 */
	public static NetworkUtils getInstance() {
		if(instance == null) {
			synchronized(NetworkUtils.class) {
				if(instance == null) {
					instance = new NetworkUtils();
				}
			}
		}

		return instance;
	}

	/**
	 * Replaces the shared instance that getInstance returns to every later caller.
	 */
	public void setInstance(NetworkUtils instance) {
		NetworkUtils.instance = instance;
	}

	public String getBanner(String data) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getGetBanner(), data);
	}

	public String impression(String data) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getImpression(), data);
	}

	public String click(String data) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getClick(), data);
	}

	public String externalReport(String data) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getExternalReport(), data);
	}

	public String videoReport(String data) throws ServerException {
		return makeAPIPostRequest(NetworkConfig.getVideoReport(), data);
	}

	// Posts the JSON body to the url and returns the response body as a single string
	@SuppressWarnings({"deprecation"})
	public String makeAPIPostRequest(String url, String data) throws ServerException {
        AdsLogger.Log(String.format("Thread name: %s, REQUEST: url %s [%s]", Thread.currentThread().getName(), url, data));
		HttpParams connectionParams = new BasicHttpParams();
		HttpClient httpclient = new MyHTTPClient(connectionParams);
		InputStream is = null;
		BufferedReader reader = null;

		String resultString;
		try {
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), NetworkConstants.SOCKET_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), NetworkConstants.CONNECTION_TIMEOUT);
			// Set on connectionParams, the same object given to the client constructor and
			// returned by getParams, so it joins the two timeouts above.
			HttpConnectionParams.setStaleCheckingEnabled(connectionParams, false);

			HttpPost httpost = new HttpPost(url);
			StringEntity entity = new StringEntity(data, "UTF-8");
			entity.setContentType("application/json; charset=UTF-8");
			httpost.setEntity(entity);

			HttpResponse response = httpclient.execute(httpost);
			HttpEntity resultEntity = response.getEntity();
			is = resultEntity.getContent();
			// No charset is given, so the body is decoded with the platform default even though
			// the request is sent as UTF-8.
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			// Lines are joined without separators, so a two-line body a and b becomes ab.
			String line = reader.readLine();
			while(line != null) {
				sb.append(line);
				line = reader.readLine();
			}

			resultString = sb.toString();
            AdsLogger.Log(String.format("Thread name: %s, RESPONSE: %s", Thread.currentThread().getName(),resultString ));
		} catch(UnsupportedEncodingException e) {
			throw new ServerException(e.getMessage(), e);
		} catch(ClientProtocolException e) {
			throw new ServerException(e.getMessage(), e);
		} catch(UnknownHostException e) {
			// Only the host name is kept in the message; the original exception is not attached as
			// the cause.
			throw new ServerException(String.format("Unknown host: %s", e.getMessage()));
		} catch(IOException e) {
			throw new ServerException(e.getMessage(), e);
		} catch(Exception e) {
			throw new ServerException(e.getMessage(), e);
		} finally {
			if(null != is) {
				try {
					is.close();
				} catch(IOException e) {
				}
			}

			if(null != reader)
				try {
					reader.close();
				} catch(IOException e) {
				}
			// Runs on success and failure, after the streams are closed, releasing whatever this
			// call's client opened.
			httpclient.getConnectionManager().shutdown();
		}

		return resultString;
	}
}
