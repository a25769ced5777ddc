/*
 * When the user closes an interstitial ad, restarts the game thread and loads a fresh ad so the
 * next showInterstitial call can find one loaded.
 */
package com.elvotor.runforyourline.main;

import com.google.android.gms.ads.AdListener;

/**
 * Listens to interstitialAd close action
 */
class InterstitialCloseListener extends AdListener {

    final GameServicesActivity activity;

    InterstitialCloseListener(GameServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.gameView.restartGameThread();
        activity.loadInterstitial();
    }
}
