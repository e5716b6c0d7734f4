/*
 * Empty-bodied callbacks for ad lifecycle events and reward confirmation; subclasses override only
 * the events they care about.
 */
package com.pelmevex.android.service.impl;

import java.util.HashMap;

public class AdControllerListener {
    public void onAdReady(){}
    public void onAdShow(){}
    public void onAdDidLoad(){}
    public void onAdClose(){}
    public void onAdDidFail(){}
    public void onAdDestroy() {}
    public void onAdWillCleanup() {}
    public void onRewardConfirmation(HashMap<String, String> rewardData){}
}
