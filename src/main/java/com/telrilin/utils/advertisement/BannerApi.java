/*
 * Contract for a banner ad: activation, creation and show/hide, refresh control, screen changes
 * and activity lifecycle forwarding, with load results reported through a listener.
 */
package com.telrilin.utils.advertisement;

public interface BannerApi {
  boolean ACTIVE = true;
  boolean INACTIVE = false;
  int BANNER_REFRESH_TIME_DEFAULT = 30000;

  boolean isActive();

  void setActive(boolean b);

  void createBanner();

  boolean isBannerReady();

  void showBanner();

  void hideBanner();

  void disableRefresh();

  boolean isRandomlyDisabled();

  void screenChanged();

  void onPause();

  void onResume();

  void onDestroy();

  /**
   * Each callback receives the banner itself, so one listener can serve several banners.
   */
  public static interface OnBannerEventListener {
    void onBannerLoadSuccess(BannerApi bannerApi);

    void onBannerLoadFail(BannerApi bannerApi);
  }

  public abstract void setShowChance(int val);

}
