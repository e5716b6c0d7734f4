// Stand-in for the AdColony SDK's app options (outside SDK, not rebuilt).
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String userId;
    private AdColonyUserMetadata userMetadata = new AdColonyUserMetadata();

    public AdColonyAppOptions setUserID(String id) {
        userId = id;
        return this;
    }

    public AdColonyAppOptions setUserMetadata(AdColonyUserMetadata metadata) {
        userMetadata = metadata;
        return this;
    }

    public AdColonyUserMetadata getUserMetadata() {
        return userMetadata;
    }
}
