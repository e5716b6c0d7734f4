/*
 * Apache HTTP client whose connection manager registers plain http on port 80 and https on 443,
 * limited to one connection in total and per route. The manager reads the class-wide static params
 * rather than those given to the constructor, so every instance writes the same settings into one
 * shared object.
 */
package com.evvavo.sdk.android.datasource.server;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MyHTTPClient extends DefaultHttpClient {
	protected static final HttpParams params = new BasicHttpParams();

	public MyHTTPClient(HttpParams params) {
		super(params);
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		registry.register(
				new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// the connection manager is configured through the shared static params
		synchronized (params) {
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 1);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
				new ConnPerRouteBean(1));
		// Turns off the Expect: 100-continue handshake, so the body is sent without first waiting
		// for the server.
		params.setParameter("http.protocol.expect-continue", false);

		HttpProtocolParams.setUserAgent(params, "android-client-v1.0");
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf8");
		return new ThreadSafeClientConnManager(params, registry);
		}
	}
}
