/*
 * Holds the request settings for one banner slot. The view sets placement id, size, type and event
 * name; static device info is built once, and dynamic device info is rebuilt on each update call.
 * Session token, ad token and retry flag are written back from server responses. One instance is
 * shared between the UI thread and the network thread.
 */
package com.evvavo.sdk.android.view;

import android.content.Context;

import com.evvavo.sdk.android.datasource.SessionTokenElement;
import com.evvavo.sdk.android.device.DeviceInfo;
import com.evvavo.sdk.android.device.DeviceInfoBuilder;
import com.evvavo.sdk.android.device.DynamicDeviceInfo;

public class BannerConfiguration {
    private String bannerId;
    /**
     * Starts empty and the setter rejects null, so getEventName never returns null.
     */
    private String eventName = "";
    private BannerSize bannerSize;
    private BannerType bannerType;
    private DeviceInfo deviceInfo;
    private DynamicDeviceInfo dynamicDeviceInfo;
    private SessionTokenElement sessionTokenElement;
    /**
     * Whole minutes since the Unix epoch: milliseconds divided by 1000 and then by 60, so 150000
     * ms gives 2.
     */
    private long currentTime;
    private String token;
    private boolean retryGet;

    public BannerConfiguration(Context context) {
        currentTime = System.currentTimeMillis() / 1000L / 60L;
        deviceInfo= DeviceInfoBuilder.build(context);
    }

    /**
     * Builds new DeviceInfo and DynamicDeviceInfo objects from the source's and copies the plain
     * fields; the session token and retry flag are not copied, so the copy starts with none and
     * false.
     */
    public BannerConfiguration(BannerConfiguration bannerConfiguration) {
        this.deviceInfo = new DeviceInfo(bannerConfiguration.deviceInfo);
        this.dynamicDeviceInfo = new DynamicDeviceInfo(bannerConfiguration.dynamicDeviceInfo);
        this.bannerId = bannerConfiguration.bannerId;
        this.bannerSize = bannerConfiguration.bannerSize;
        this.bannerType = bannerConfiguration.bannerType;
        this.eventName = bannerConfiguration.eventName;
        this.token = bannerConfiguration.token;
        this.currentTime = bannerConfiguration.currentTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        token = value;
    }

    public void setCurrentTime() {
        currentTime = System.currentTimeMillis();
        currentTime = currentTime / 1000;
        currentTime = currentTime / 60;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DynamicDeviceInfo getDynamicDeviceInfo() {
        return dynamicDeviceInfo;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public BannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        if (eventName == null) {
            throw new IllegalArgumentException("Parameter eventName can't be null");
        }
        this.eventName = eventName;
    }

    /**
     * dynamicDeviceInfo is null until the first call; the network handler calls this before each
     * request.
     */
    public void update(Context context) {
        dynamicDeviceInfo = DeviceInfoBuilder.buildDynamic(context);
    }

    /**
     * The first call creates the holder, and later calls overwrite its token and TTL in place.
     */
    public void setSessionToken(String sessionToken, int sessionTTL) {
        if(sessionTokenElement == null) {
            sessionTokenElement = new SessionTokenElement(sessionToken, sessionTTL);
        } else {
            sessionTokenElement.setToken(sessionToken);
            sessionTokenElement.setTTL(sessionTTL);
        }
    }

    /**
     * Returns null until a server response has set a session token.
     */
    public String getSessionToken() {
        if(sessionTokenElement != null) {
            return sessionTokenElement.getSessionToken();
        }
        return null;
    }

    public boolean isRetryGet() {
        return retryGet;
    }

    public void setRetryGet(boolean retryGet) {
        this.retryGet = retryGet;
    }
}
