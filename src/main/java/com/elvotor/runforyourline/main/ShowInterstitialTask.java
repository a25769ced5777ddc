/*
 * Wraps showInterstitial in a Runnable so showInterstitialWhenResumed can post it to the UI
 * thread.
 */
package com.elvotor.runforyourline.main;

class ShowInterstitialTask implements Runnable {

    final GameServicesActivity activity;

    ShowInterstitialTask(GameServicesActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showInterstitial();
    }
}
