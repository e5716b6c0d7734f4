package com.telrilin.dragracingtrucks.api.GooglePlayServiceApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Drives the game service's sign-in on the activity's lifecycle: an automatic attempt at start
 * while attempts remain, a sign-in the player starts, and sign-out. Results go to the listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

    public interface GameHelperListener {
        void onSignInFailed();

        /**
         * firstTime is true for the first successful sign-in of this helper.
         */
        void onSignInSucceeded(boolean firstTime);

        void onSignOut(boolean fullSignOut);
    }

    private final Activity activity;
    private GoogleApiClient apiClient;
    private GameHelperListener listener;
    private int maxAutoSignInAttempts = 3;
    private int autoSignInAttempts;
    private boolean signedInBefore;

    /**
     * requestedClients names the service parts wanted; the games client is the only one.
     */
    public GameHelper(Activity activity, int requestedClients) {
        this.activity = activity;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
        apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).build();
    }

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }

    /**
     * Tries an automatic sign-in while attempts remain; otherwise reports the player as signed
     * out, so the sign-in button shows.
     */
    public void onStart(Activity act) {
        if (apiClient.isConnected()) {
            return;
        }
        if (autoSignInAttempts < maxAutoSignInAttempts) {
            autoSignInAttempts++;
            apiClient.connect();
        } else {
            listener.onSignInFailed();
        }
    }

    public void onStop() {
        apiClient.disconnect();
    }

    /**
     * Sign-in here needs no resolution screen, so results of other activities are not used.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        if (apiClient.isConnected()) {
            listener.onSignInSucceeded(false);
            return;
        }
        apiClient.connect();
    }

    public void signOut() {
        apiClient.disconnect();
        listener.onSignOut(true);
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        boolean firstTime = !signedInBefore;
        signedInBefore = true;
        listener.onSignInSucceeded(firstTime);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        listener.onSignInFailed();
    }
}
