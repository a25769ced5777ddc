package com.elvotor.runforyourline.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.elvotor.runforyourline.BaseGameActivity;
import com.elvotor.runforyourline.MyApp;
import com.elvotor.runforyourline.R;
import com.elvotor.runforyourline.TrackerId;
import com.elvotor.runforyourline.billing.BillingHelper;
import com.elvotor.runforyourline.billing.BillingSetupListener;
import com.elvotor.runforyourline.billing.InventoryQueryListener;
import com.elvotor.runforyourline.billing.PurchaseFinishedListener;
import com.elvotor.runforyourline.resources.ActivityHelper;
import com.elvotor.runforyourline.resources.ResourceLoader;

public class GameServicesActivity extends BaseGameActivity {

    public static final String TAG = MainActivity.class.getSimpleName();
    //ads
    protected ActivityHelper connectionChecker;
    public InterstitialAd interstitialAd;
    public static ResourceLoader resourceLoader;
    //UI
    public GameView gameView;
    public SharedPreferences prefs;
    public boolean paused;

    /**
     * Billing stuff
     */
    public BillingHelper billingHelper;

    /**
     * Initializes in-app billing
     */
    public void initBilling() {

        try  {
            //Retrieve public-key and salt
            String publicKey = decodeXorBase64("", "");

            billingHelper = new BillingHelper(this, publicKey);
            billingHelper.setDebugMode(true);

            // Set up the In-App Billing
            BillingSetupListener setupListener = new BillingSetupHandler(GameServicesActivity.this);
            billingHelper.startSetup(setupListener);
        }
        catch (Exception e) {
        }
    }

    /**
     * Take base64 string, decodes it, does XOR with given salt and returns the result
     */
    public static String decodeXorBase64(String original, String salt) {
        byte[] data = Base64.decode(original, Base64.DEFAULT);
        int l = data.length;
        // Create XOR stream with given key
        byte[] key = salt.getBytes();
        int keyLength = key.length - 1;
        byte[] out = new byte[l];
        // Run through key stream
        for (int i = 0; i < l; i++) {
            byte xor = key[i % keyLength];
            out[i] = (byte) (data[i] ^ xor);
        }

        String result = null;
        result = new String(out);

        return result;
    }

    PurchaseFinishedListener purchaseListener = new PurchaseFinishedHandler(this);

    InventoryQueryListener inventoryListener = new InventoryQueryHandler(this);

    /**
     * Runs when te state of the device changes - example orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     *  Method used to increment user's counters
     * @param prefName - name of the counter
     */
    public void incrementCounter(String prefName) {

        //Increment given counter
        long counter = prefs.getLong(prefName, 0);
        counter++;

        //Save it
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefName, counter);
        editor.apply();
    }

    /**
     * Shows the interstitial ad if it is loaded, or loads one if there is none yet.
     */
    public void showInterstitial() {
        //Show interstitial only if the connection is available
        if(connectionChecker.isNetworkAvailable()) {
            if(interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } else {
                loadInterstitial();
            }
        }
    }

    /**
     * Initiate interstitial add
     */
    void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("");
        interstitialAd.setAdListener(new InterstitialCloseListener(this));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Attempts to show interstitial on the UI thread unless paused
     */
    public void showInterstitialWhenResumed() {
        if (!paused) {
            runOnUiThread(new ShowInterstitialTask(this));
        }
    }

    /**
     * Creates ACTION_SEND intent and starts it
     */
    public void shareApp() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, MainActivity.resourceLoader.getStrings().get("share_text")
                + ": " + MainActivity.resourceLoader.getStrings().get("share_link"));
        intent.setType("text/plain");
        setResult(RESULT_OK, intent);
        startActivityForResult(Intent.createChooser(intent, MainActivity.resourceLoader.getStrings().get("share_dialog")), 300);
        unlockAchievement("", R.string.achievement_facebook_share);
    }

    /**
     * Google Analytics tracker
     */
    protected void trackScreen() {
        MyApp application = (MyApp) getApplication();
        Tracker tracker = application.getTracker(TrackerId.APP_TRACKER);

        // Set screen name. Where path is a String representing the screen name.
        tracker.setScreenName("Run for your line game Activity");

        // Send a screen view. Google Analytics collects and processes this data asynchronously.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Opens Play Store on Run for your line
     */
    public void openPlayStore() {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(goToMarket, 500);
            unlockAchievement("", R.string.achievement_i_like_it);
        } else {
            Toast.makeText(this, MainActivity.resourceLoader.getStrings().get("error_intent"), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens Store Page
     * @param id - Id of app or application's package name
     */
    public void openStorePage(String id) {
        gameView.playFinishSound();
        Uri uri = Uri.parse("market://details?id=" + id);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(goToMarket, 500);
        } else {
            Toast.makeText(this, MainActivity.resourceLoader.getStrings().get("error_intent"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts sign-in or sign-out flow
     */
    public void onSignInClicked() {
        // sign out.
        if (isSignedIn()) {
            signOut();
            gameView.setGamesConnected(false);
        } else {
            signIn();
        }
    }

    /**
     * Opens the Play Games leaderboards activity
     */
    public void showLeaderboards() {
        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 200);
        }
    }

    /**
     * Opens the Play Games achievements activity
     */
    public void showAchievements() {

        if (isSignedIn()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 100);
        }
    }

    /**
     * Starts the purchase flow for the "Unlock App" in-app product
     */
    public void checkUnlockPurchase(){
        if (billingHelper!= null) {
            billingHelper.endAsyncOperation();
        }

        try {
            assert billingHelper != null;
            billingHelper.launchPurchaseFlow(GameServicesActivity.this, "unlock_app",
                    10001, inventoryListener, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Unlocks achievement from game services
     * @param prefName - Name of the achievement recorded in SharedPreferences
     * @param resId - Resource ID of achievement from GooglePlayServices
     */
    public void unlockAchievement(String prefName, int resId) {
        if (isSignedIn()) {
            if (!prefs.getBoolean(prefName, false)) {
                Games.Achievements.unlockImmediate(getApiClient(),
                        getResources().getString(resId)).setResultCallback(new AchievementUnlockCallback(this, prefName));
            }
        }
    }

    boolean isPurchaseAvailable() {
        return true;
    }

    /**
     * Opens url in user's browser
     * @param url - web link
     */
    public void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivityForResult(i, 600);
    }

    /**
     * Restarts GameThread and sets secondary mode to false on sign out
     */
    @Override
    public void onSignedOut() {
        gameView.restartGameThread();
        gameView.setGamesConnected(false);
    }

    /**
     * Restarts GameThread and sets secondary mode to true on sign in
     */
    @Override
    public void onSignedIn() {
        gameView.restartGameThread();
        gameView.setGamesConnected(true);
    }

    /**
     * Counts runs and asks for a rating on every 15th run until the user has rated
     */
    public void countRunForRating() {

        int counter = prefs.getInt("rateCounterInt", 0);
        counter++;

        //Save it
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rateCounterInt", counter);
        editor.apply();

        if (counter % 15 == 0) {
            if (!prefs.getBoolean("isRatedBool", false)) {
                runOnUiThread(new ShowRateDialogTask(this));
            }
        }
    }

    void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MainActivity.resourceLoader.getStrings().get("rate_header"));
        builder.setMessage(MainActivity.resourceLoader.getStrings()
                .get("rate_desc"))
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new RateNowClickListener(this))
                .setNegativeButton(android.R.string.no, new RateLaterClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlocks achievements about the number of crashes
     */
    public void unlockCrashAchievements() {
        long counter = prefs.getLong("crashCounter", 0);

        if (counter >= 1) {
            unlockAchievement("", R.string.achievement_taste_the_explosion);
        }
        if (counter >= 25) {
            unlockAchievement("", R.string.achievement_25_crashes_hoho);
        }
        if (counter >= 100) {
            unlockAchievement("", R.string.achievement_destructions);
        }
        if (counter >= 500) {
            unlockAchievement("", R.string.achievement_explosions);
        }
        if (counter >= 1000) {
            unlockAchievement("", R.string.achievement_you_are_dead);
        }
        if (counter >= 2500) {
            unlockAchievement("", R.string.achievement_that_hurts);
        }

    }

    /**
     * Unlocks achievements about the number of runs
     */
    public void unlockRunAchievements() {
        long counter = prefs.getLong("runCounter", 0);

        if (counter >= 10) {
            unlockAchievement("", R.string.achievement_novice);
        }
        if (counter >= 50) {
            unlockAchievement("", R.string.achievement_experienced);
        }
        if (counter >= 100) {
            unlockAchievement("", R.string.achievement_masteful);
        }
        if (counter >= 250) {
            unlockAchievement("", R.string.achievement_godlike);
        }
    }

    /**
     * Unlocks achievements about worlds
     */
    public void unlockWorldAchievements() {
        if (prefs.getBoolean("world1UnlockedBool", false)) {
            unlockAchievement("", R.string.achievement_1__world);
        }
        if (prefs.getBoolean("world2UnlockedBool", false)) {
            unlockAchievement("", R.string.achievement_2__world);
        }
        if (prefs.getBoolean("world3UnlockedBool", false)) {
            unlockAchievement("", R.string.achievement_3__world);
        }
        if (prefs.getBoolean("world4UnlockedBool", false)) {
            unlockAchievement("", R.string.achievement_4__world);
        }
        if (prefs.getBoolean("world5UnlockedBool", false)) {
            unlockAchievement("", R.string.achievement_last_world);
        }
    }

    /**
     * Unlocks achievements about the player's score
     */
    public void unlockScoreAchievements() {
        long score = prefs.getLong("bestScoreLong", 0);

        if (score >= 1000) {
            unlockAchievement("", R.string.achievement_first_ptz);
        }
        if (score >= 5000) {
            unlockAchievement("", R.string.achievement_youre_hungry);
        }
        if (score >= 10000) {
            unlockAchievement("", R.string.achievement_good_one);
        }
        if (score >= 25000) {
            unlockAchievement("", R.string.achievement_many_ptz_many);
        }
        if (score >= 50000) {
            unlockAchievement("", R.string.achievement_ptz_ptz_ptz);
        }
        if (score >= 100000) {
            unlockAchievement("", R.string.achievement_complete_collection);
        }

    }

    /**
     * Submits the stored counter as a leaderboard score
     * @param checkTime - Submits even when no earlier submission is pending
     * @param prefName - Name of the boolean value in SharedPreferences
     * @param prefCounter - Name of the counter in SharedPreferences
     * @param resId - Resource Id of the leaderboard
     */
    public void unlockIncrementalAchievement(boolean checkTime, String prefName, String prefCounter,
                                             int resId) {

        boolean unlocked = prefs.getBoolean(prefName, false);
        if (isSignedIn() && (checkTime || unlocked)) {
            long achievementSteps = prefs.getLong(prefCounter, 0);
            //Mark submission as pending; the callback clears it once it succeeds
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefName, true);
            editor.apply();

            Games.Leaderboards.submitScoreImmediate(getApiClient(),
                    getResources().getString(resId), achievementSteps).setResultCallback(new ScoreSubmitCallback(this, prefName));
        }
    }

    /**
     * Submits the stored counter plus the best time, both scaled by 10, as a leaderboard score
     * @param checkTime - Submits even when no earlier submission is pending
     * @param prefName - Name of the boolean value in SharedPreferences
     * @param prefCounter - Name of the counter in SharedPreferences
     * @param resId - Resource Id of the leaderboard
     */
    public void unlockTimedAchievement(boolean checkTime, String prefName, String prefCounter,
                                             int resId) {

        boolean unlocked = prefs.getBoolean(prefName, false);

        if (isSignedIn() &&(checkTime || unlocked)) {
            long counter = prefs.getLong(prefCounter, 0);
            counter = (prefs.getLong("bestTimeMillisLong", 0) * 10) + (counter * 10);
            //Mark submission as pending; the callback clears it once it succeeds
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefName, true);
            editor.apply();

            Games.Leaderboards.submitScoreImmediate(getApiClient(),
                    getResources().getString(resId), counter).setResultCallback(new TimeSubmitCallback(this, prefName));
        }
    }
}
