// Stand-in for the AdColony SDK's user metadata (outside SDK, not rebuilt).
package com.adcolony.sdk;

public class AdColonyUserMetadata {
    private int userAge;
    private String userGender;

    public AdColonyUserMetadata setUserAge(int age) {
        userAge = age;
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        userGender = gender;
        return this;
    }
}
