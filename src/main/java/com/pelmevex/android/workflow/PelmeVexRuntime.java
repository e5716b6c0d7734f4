package com.pelmevex.android.workflow;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.DeviceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.service.mdos.network.StorageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PelmeVexRuntime  {
	
	DeviceManager deviceManager;
	
	public PelmeVexRuntime(DeviceManager dm) {
		this.deviceManager = dm;
	}

	public DeviceManager getDeviceManager() {
		return deviceManager;
	}
	
	public ManifestManager getManifestManager() {
		return deviceManager.getManifestManager();
	}
	
	public AdSourceManager getAdSourceManager() {
		return deviceManager.getAdSourceManager();
	}
	
	public void engineStop() {
		PelmeVexService.instance.engineStop();
	}
	
	public void notifyError(int failureType, String message) {
		PelmeVexService.instance.notifyError(failureType, message);
	}
	
	public StorageManager getStorageManager() {
		return deviceManager.getStorageManager();
	}
	
	/**
	 * Returns the requested group of the first match. Returns null when html is null or nothing
	 * matches. The pattern is compiled on every call. A matchIndex above the group count throws
	 * IndexOutOfBoundsException.
	 */
	public static String getRegEx(String html, String regEx, int matchIndex) {
		if (html == null) {
			return null;
		}
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(html);
		if (matcher.find()) {
			return matcher.group(matchIndex);
		}
		return null;
	}
	
	private boolean isGzipped(HttpResponse response) {
	    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	    // The value is compared ignoring case, so "GZIP" also counts. A header listing several
	    // encodings, such as "gzip, br", does not.
	    if ((contentEncoding != null) && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	        return true;
	    }
	    return false;
	}

	// Shared client, created lazily
	HttpClient httpClient;
	/**
	 * Synchronized so that concurrent first callers build only one client. Every later call
	 * returns the cached instance.
	 */
	private synchronized HttpClient getHttpClient() {
		if (httpClient != null) {
			return httpClient;
		}
		
		HttpParams params = new BasicHttpParams();		
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(params, 120_000);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, 60_000);

		// The pool allows up to 1000 connections in total and 100 per route.
		ConnManagerParams.setMaxTotalConnections(params, 1_000);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(100));

		// Create and initialize scheme registry 
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http and https are registered. A URI with any other scheme fails in execute.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		
		// Cookie policy that skips the validation of the cookies
		CookieSpecFactory sleasyCookieFactory = new CookieSpecFactory() {
		    
		    // validate does nothing, so cookies whose domain or path do not match the origin are
		    // stored instead of raising MalformedCookieException.
		    public CookieSpec newInstance(final HttpParams params) {
		      return new BrowserCompatSpec() {
		        
		        @Override
		        public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
		          // don't validate the cookie so we don't get the error
		        }
		      };
		    }
		};
		
		// The spec is registered under "sleasy" and selected by that same name through
		// COOKIE_POLICY, so both names must match. The cookie store lives in memory and is shared
		// by every request made through this client.
		client.getCookieSpecs().register("sleasy", sleasyCookieFactory);
		client.setCookieStore(new BasicCookieStore());
		client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "sleasy"); 

		httpClient = client;
		return client;
	}
	
	/**
	 * headers may be null. Any status other than 200 throws, including other 2xx codes such as 204
	 * or 206. The caller owns the returned stream, and closing it releases the connection back to
	 * the pool.
	 */
	public InputStream doStreamGet(URI uri, Map<String, String> headers) throws Exception {
		HttpClient httpClient = getHttpClient();
		HttpRequestBase httpget = new HttpGet(uri);
		if (headers != null) {
			for(Entry<String, String> e : headers.entrySet()) {
				httpget.setHeader(e.getKey(), e.getValue());
			}
		}
		
		HttpResponse response = httpClient.execute(httpget);
		int response_code = response.getStatusLine().getStatusCode();
		if (response_code != HttpStatus.SC_OK) {	
			throw new Exception(uri+" failed to download. HttpResponse: "+response_code);
		}
		
		InputStream temp_is = response.getEntity().getContent();
		
		// The stream is unzipped only when the server declares gzip. The GZIPInputStream
		// constructor reads the gzip header, so a body that is not really gzip fails here.
		return isGzipped(response) ? new GZIPInputStream(temp_is) : temp_is;	
	}
	
	/**
	 * Reads the whole body into memory in chunks of 4096 chars until read returns -1. charSet must
	 * name a supported charset, or the reader constructor throws.
	 */
	public String doStringGet(URI uri, String charSet, Map<String, String> headers) throws Exception {
		InputStream is = doStreamGet(uri, headers);
		BufferedReader in = new BufferedReader(new InputStreamReader(is, charSet));
		StringWriter out = new StringWriter();
		char[] buff = new char[4096];
		int amt = in.read(buff);
		while (amt >= 0) {
			out.write(buff, 0, amt);
			amt = in.read(buff);
		}
		in.close();
		
		return out.toString();
	}
}
