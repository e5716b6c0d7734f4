/*
 * Contract for sending a named analytics event, optionally with string key/value parameters, plus
 * notice ids built from this interface's notice prefix.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.notice.NoticeProducer;

import java.util.Map;

public interface AnalyticsApi {

	public enum EventProviderType {  FLURRY }


	String EVENT_PREFICS = NoticeProducer.getNoticePrefix(AnalyticsApi.class);
	String ANALYTICS_EVENT = EVENT_PREFICS + "ANALYTICS_EVENT";

	public void logEvent(String eventName);

	public void logEvent(String eventName, Map<String, String> params);


}
