package com.elvotor.runforyourline;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Activity with a games sign-in. Signing in or out goes through the games client and is answered
 * with onSignedIn or onSignedOut.
 */
public class BaseGameActivity extends Activity {

    private final GoogleApiClient apiClient = new GoogleApiClient();

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public boolean isGamesConnected() {
        return apiClient.isConnected();
    }

    public void signIn() {
        apiClient.connect();
        onSignedIn();
    }

    public void signOut() {
        apiClient.disconnect();
        onSignedOut();
    }

    public void onSignedIn() {
    }

    public void onSignedOut() {
    }
}
