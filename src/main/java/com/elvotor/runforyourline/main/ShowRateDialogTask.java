/*
 * Wraps showRateDialog in a Runnable so countRunForRating can build and show the dialog on the UI
 * thread.
 */
package com.elvotor.runforyourline.main;

class ShowRateDialogTask implements Runnable {

    final GameServicesActivity activity;

    ShowRateDialogTask(GameServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showRateDialog();
    }
}
