// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the state of one zone's ad.
package com.pelmevex.android.workflow;

import android.content.Context;

import com.pelmevex.android.service.PelmeVexService;

import java.util.HashMap;

public abstract class AdState implements Cloneable {
	private final AdLoadRequestEvent requestEvent;
	private final String type;
	private String html;
	private Object adSource;
	private String localAdId;
	private volatile boolean loaded;
	private volatile boolean closed;
	private volatile boolean rewardedConfirmation;
	private HashMap<String, String> mbrixVars = new HashMap<String, String>();

	protected String replacedHtml;
	public String localUrl;
	public String adId;
	public String lineItemId;
	public String orderId;
	public String creativeId;

	protected AdState(AdLoadRequestEvent request, String type) {
		this.requestEvent = request;
		this.type = type;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public AdLoadRequestEvent getRequestEvent() {
		return requestEvent;
	}

	public String getZone() {
		return requestEvent == null ? null : requestEvent.getZone();
	}

	public String getType() {
		return type;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getReplacedHtml() {
		return replacedHtml;
	}

	public void setReplacedHtml(String replacedHtml) {
		this.replacedHtml = replacedHtml;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	/**
	 * The address the ad was fetched from.
	 */
	public String getURL() {
		return localUrl;
	}

	public void setAdSource(Object adSource) {
		this.adSource = adSource;
	}

	public Object getAdSource() {
		return adSource;
	}

	public String getLocalAdId() {
		return localAdId;
	}

	public void setLocalAdId(String localAdId) {
		this.localAdId = localAdId;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getLineItemId() {
		return lineItemId;
	}

	public void setLineItemId(String lineItemId) {
		this.lineItemId = lineItemId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public HashMap<String, String> getMbrixVars() {
		return mbrixVars;
	}

	public void setMbrixVars(HashMap<String, String> mbrixVars) {
		this.mbrixVars = mbrixVars;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean hasRewardedConfirmation() {
		return rewardedConfirmation;
	}

	public void notifyLoaded() {
		loaded = true;
		Notifier.getInstance().notifyLoaded(this, true);
	}

	public boolean isLoaded() {
		return loaded && !closed;
	}

	public void notifyFailed(Context context) {
		Notifier.getInstance().notifyFailed(context, this);
	}

	public void notifyClose() {
		closed = true;
		Notifier.getInstance().notifyClosed(PelmeVexService.instance, this);
	}

	public void notifyRewardConfirmation(Context context) {
		rewardedConfirmation = true;
		Notifier.getInstance().notifyRewardConfirmation(context, this);
	}

	public void notifyWillCleanup() {
		closed = true;
	}

	public void notifyDestroy() {
		closed = true;
		html = null;
		replacedHtml = null;
	}
}
