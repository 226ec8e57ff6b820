/*
 * Runs the app's main screen. initContent records open times, shows the home fragment, wires
 * clicks, starts the IronSource SDK and the timers, and registers two receivers. onDestroy
 * unregisters the receivers and releases shared singletons. The timers and receivers call back
 * into package-private methods such as updateBubbleNotify and showUpdateDialog, or set flags that
 * are read later. profileRequested is consumed in onResumeFragments, configLoaded is rechecked in
 * onResume, and the static showRater gates the exit flow on a home back press. sendBroadcast
 * intercepts a "CLOSE_WAIT" intent to end that flow's loading state.
 */
package com.welmevan.animal.collections;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.welmevan.animal.collections.ads.InterstitialAdManager;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.HttpLoader;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.dialogs.DialogExitActivity;
import com.welmevan.animal.collections.fragment.CollectionListFragment;
import com.welmevan.animal.collections.fragment.HomeFragment;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.service.OriginStorageManager;
import com.welmevan.animal.collections.analytics.AnalyticsTracker;

import java.util.Calendar;

public class MainActivity extends BannerAdActivity {

    /**
     * Holds the result of NetworkUtils.isConnectedOrPrompt. While it stays false, each onResume
     * checks again.
     */
    private boolean configLoaded;
    /**
     * Set by ShowDownloadedReceiver, possibly while the activity is paused. It is cleared in
     * onResumeFragments just before the profile tab opens.
     */
    private boolean profileRequested;

    /**
     * Static, so its value outlives a single activity instance. It is cleared by the first home
     * back press and set again by onDestroy, setShowRater or a "CLOSE_WAIT" broadcast.
     */
    private static boolean showRater = true;
    /**
     * Both receivers are kept in fields so onDestroy can unregister them. They stay null until
     * initContent registers them.
     */
    private ActionReceiver actionReceiver;
    private ShowDownloadedReceiver downloadedReceiver;

    /**
     * Only sets a flag. The switch to the profile tab happens later, in onResumeFragments().
     */
    private class ShowDownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            profileRequested = true;
        }
    }

    /**
     * Handles "common_action_key" broadcasts by the "action_name" extra, compared
     * case-insensitively. A missing extra or any other value is ignored, since
     * equalsIgnoreCase(null) is false.
     */
    class ActionReceiver extends BroadcastReceiver {

        // outer activity, used by the timer started from this receiver
        final MainActivity mainActivity = MainActivity.this;

        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("action_name");
            if ("UpdateBubbleNotify".equalsIgnoreCase(type)) {
                updateBubbleNotify();
            } else if ("AskSatisfyRingtone".equalsIgnoreCase(type)) {
                // Total time and interval are both 500 ms, so the only useful callback is
                // onFinish, about half a second later. The receiver is passed so the timer can
                // reach the activity.
                SatisfyDialogTimer satisfyDialogTimer = new SatisfyDialogTimer(this, 500L, 500L);
                satisfyDialogTimer.start();
            }
        }
    }

    private void startUpdateCheckTimer() {
        // One 5 s countdown; its onFinish decides whether the update dialog appears. A new timer
        // starts on every app open.
        UpdateDialogTimer timer = new UpdateDialogTimer(this, 5 * 1000L, 5 * 1000L);
        timer.start();
    }

    /**
     * Saves the system's current default ringtone, notification and alarm URIs, but only while
     * FirstOpenTime is unset. resetRingtones later restores them under these keys. Null URIs are
     * skipped, and any error is logged, not thrown.
     */
    private void initDefaultRingtones() {
        try {
            // get the default ringtones
            PrefsManager prefs = PrefsManager.getInstance();
            if (prefs.getLong("FirstOpenTime", 0L) <= 0) {

                // default ringtone
                Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                if (defaultRingtoneUri != null)
                    prefs.put("defaultRingtoneURI", defaultRingtoneUri.toString());

                // default notification
                Uri defaultNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                if (defaultNotificationUri != null)
                    prefs.put("defaultNotificationURI", defaultNotificationUri.toString());

                // default alarm
                Uri defaultAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
                if (defaultAlarmUri != null)
                    prefs.put("defaultAlarmURI", defaultAlarmUri.toString());
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    private void persistOpenDates() {
        try {
            // Must run before FirstOpenTime is written below. Otherwise its first-run check would
            // never pass and the defaults would not be saved.
            initDefaultRingtones();
            PrefsManager prefs = PrefsManager.getInstance();
            if (prefs.getLong("FirstOpenTime", 0L) <= 0) {
                prefs.put("FirstOpenTime", System.currentTimeMillis());
            }
            // FirstOpenTime is written once, while LastOpenTime is overwritten on every launch.
            prefs.put("LastOpenTime", System.currentTimeMillis());

            // check if this is first open today
            Calendar instance = Calendar.getInstance();
            String printedToday = RingtoneUtils.dayFormat.format(instance.getTime());
            // Only the formatted strings are compared, so dayFormat's granularity decides when a
            // reset happens. On a second launch the same day the strings match and the counter is
            // kept. The first launch on a new day differs and resets it.
            if (!printedToday.equals(prefs.getStringOrEmpty("TODAY"))) {
                // in this case we're starting a new day, so persist it and reset
                prefs.put("TODAY", printedToday);
                RingtoneUtils.resetRingtoneCounter();
            }
            // Because it is inside the try, an exception in any earlier step skips starting the
            // update check timer.
            startUpdateCheckTimer();
        } catch (Exception e) {
            RingtoneUtils.logError(e, "persistOpenDate error");
        }
    }

    private void startExitFlow() {
        final PrefsManager prefs = PrefsManager.getInstance();
        // exitConfig gets this activity, the rank and content URLs, the shared prefs and the
        // storage before either branch below runs.
        k.a.a.a.b_2 exitConfig = k.a.a.a.b_2.e();
        exitConfig.a(this);
        exitConfig.a(ApiConfig.getInstance().newRankRequest().getUrl());
        exitConfig.b(ApiConfig.getInstance().newContentUrl("%s").getUrl());
        exitConfig.a(prefs.getPrefs());
        exitConfig.c(ApiConfig.getInstance().getStorage());
        // Shows the loading indicator and opens the cross-promotion exit dialog on first open or
        // when "dontshowagain" is set. Otherwise it opens DialogExitActivity.
        if (prefs.getBoolean("FirstOpen", true) || prefs.getBoolean("dontshowagain")) {
            // A "CLOSE_WAIT" intent passed to this activity's sendBroadcast hides this loading
            // indicator again.
            findViewById(R.id.progress_loading_home).setVisibility(View.VISIBLE);
            k.a.a.c_2.a(exitConfig).b();
        } else startActivity(new Intent(this, DialogExitActivity.class));
    }

    private void scheduleBubbleUpdate() {
        // With no more-apps count, the bubble is refreshed each second for 5 s. Otherwise it is
        // updated at once.
        if (RingtoneUtils.moreAppCount == 0) {
            // Each of the roughly five ticks and the final onFinish call updateBubbleNotify. This
            // gives moreAppCount time to become positive.
            BubbleUpdateTimer timer = new BubbleUpdateTimer(this, 5000L, 1000L);
            timer.start();
        } else updateBubbleNotify();
    }

    /**
     * Package-private so BubbleUpdateTimer and ActionReceiver can call it. Any error, such as a
     * missing bubble view, is logged and leaves the bubble unchanged.
     */
    final void updateBubbleNotify() {
        try {
            // A positive more-apps count is shown in the bubble. Zero or less hides it.
            if (RingtoneUtils.moreAppCount > 0) {
                findViewById(R.id.bubble_notify).setVisibility(View.VISIBLE);
                TextView bubble = findViewById(R.id.bubble_notify);
                String valueString = String.valueOf(RingtoneUtils.moreAppCount);
                bubble.setText(valueString);
            } else findViewById(R.id.bubble_notify).setVisibility(View.GONE);
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    /**
     * Posts to the UI thread through ToastRunnable, so it may be called from any thread.
     */
    private void showToast(final int id, final int duration) {
        runOnUiThread(new ToastRunnable(this, id, duration));
    }

    /**
     * Lets other code reopen the exit flow, with true, or block it, with false, for the next home
     * back press.
     */
    public static void setShowRater(boolean showRater) {
        MainActivity.showRater = showRater;
    }

    public void showUpdateDialog() {
        try {
            // Returns early once updateDialogShown is set, so the dialog is shown at most once
            // while that flag stays true.
            if (RingtoneUtils.updateDialogShown) return;
            // The remote-config value is handed to the yes button. An empty value makes that
            // button fall back to this app's package.
            String packageName = FirebaseRemoteConfig.getInstance().getString("update_pkg_name_key");
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.warning_dialog_layout);
            dialog.getWindow().setBackgroundDrawable(null);
            // The dialog takes 70% of the screen width. On a 1080 px wide display that is
            // (int)(1080 * 0.70) = 756 px, with the height wrapped to content.
            int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.70);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (dialog.findViewById(R.id.btn_yes) != null)
                dialog.findViewById(R.id.btn_yes).setOnClickListener(new OpenPackageClickListener(this, dialog, packageName));
            if (dialog.findViewById(R.id.btn_no) != null)
                dialog.findViewById(R.id.btn_no).setOnClickListener(new DismissDialogClickListener(this, dialog));
            // When the update is required, only the yes button is left. The dialog can still be
            // cancelled because it is cancelable.
            if (RingtoneUtils.updateRequired) {
                dialog.findViewById(R.id.btn_no).setVisibility(View.GONE);
            }
            dialog.show();
            // Set only after show() succeeds. If an earlier step throws, the flag stays false and
            // the next call tries again.
            RingtoneUtils.updateDialogShown = true;
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        persistOpenDates();

        RingtonePlayer.getInstance();
        Intent intent = getIntent();
        String notificationKey = intent.getStringExtra("onSearchKey");
        // A non-empty "onSearchKey" extra opens SearchActivity with that key as "keySearch" and
        // logs OpenFromNotify with value 1. The home fragment below is still set up.
        if (notificationKey != null && !notificationKey.isEmpty()) {
            Intent search = new Intent(this, SearchActivity.class);
            search.putExtra("keySearch", notificationKey);
            startActivity(search, ActivityOptions.makeCustomAnimation(this, R.anim.show_search, R.anim.hide_search).toBundle());
            Analytics.getInstance().logEvent("OpenFromNotify", 1);
        }

        // true allows this first check to prompt the user. onResume rechecks without prompting
        // while the result stays false.
        configLoaded = NetworkUtils.isConnectedOrPrompt(this, true);
        replaceFragment(HomeFragment.class, "key_to_home_fragment");
        updateFooter(R.id.footer_home);
        // onBackPressed switches on currentFooterId. Starting at home makes the first back press
        // run the exit flow.
        currentFooterId = R.id.footer_home;

        // These views route to this activity's onClick, which treats them as menu items while the
        // drawer is open.
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.menu_rate).setOnClickListener(this);
        findViewById(R.id.menu_request).setOnClickListener(this);
        findViewById(R.id.menu_reset).setOnClickListener(this);
        findViewById(R.id.menu_policy).setOnClickListener(this);
        findViewById(R.id.menu_faq).setOnClickListener(this);

        SearchClickListener searchClickListener = new SearchClickListener(this);
        findViewById(R.id.button_search_top).setOnClickListener(searchClickListener);

        // Ad setup has its own try, so an SDK failure is logged and the timers and receivers below
        // are still set up.
        try {
            IronSource.init(
                    this,
                    getString(R.string.ironsrc_app_id),
                    IronSource.AD_UNIT.INTERSTITIAL,
                    IronSource.AD_UNIT.BANNER
            );
            IntegrationHelper.validateIntegration(this);
            InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
            interstitialAdManager.configure();
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }

        // Ticks every 60 s do nothing; only the finish after 2 minutes (120000 ms) acts.
        NotifyServiceTimer notifyServiceTimer = new NotifyServiceTimer(this, 2 * 60 * 1000L, 60 * 1000L);
        notifyServiceTimer.start();

        downloadedReceiver = new ShowDownloadedReceiver();
        IntentFilter filter = new IntentFilter("ShowDownloaded");
        registerAppReceiver(downloadedReceiver, filter);
        actionReceiver = new ActionReceiver();
        IntentFilter actionFilter = new IntentFilter("common_action_key");
        registerAppReceiver(actionReceiver, actionFilter);

        scheduleBubbleUpdate();
    }

    /**
     * From API 33 (TIRAMISU), receivers are registered with RECEIVER_NOT_EXPORTED, so other apps'
     * broadcasts do not reach them. Older versions use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Does nothing when drawerLayout is null.
     */
    public void clickOpenMenu(View v) {
        if (drawerLayout != null)
            drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // Looks up the drawer by id rather than using the drawerLayout field.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // super.onBackPressed is never called here, so back presses never finish the activity
            // directly. They only close the drawer, switch tabs or start the exit flow.
            switch (currentFooterId) {
                case R.id.footer_home:
                    // On home, the first press starts the exit flow instead of leaving. Later
                    // presses do nothing until showRater is set again.
                    if (showRater) {
                        showRater = false;
                        startExitFlow();
                    }
                    break;
                case R.id.footer_collection:
                    // While the collection tab is searching, back reloads the collection fragment
                    // instead of leaving the tab.
                    if (CollectionListFragment.isSearching) {
                        replaceFragment(CollectionListFragment.class, "key_to_collection_fragment");
                    } else onFooterSelected(R.id.footer_home);
                    break;
                default:
                    onFooterSelected(R.id.footer_home);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // With the drawer open, every click is treated as a menu item. Otherwise icon_back opens
        // the collection fragment and any other id is passed to onFooterSelected.
        int id = view.getId();
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            onMenuItemSelected(id);
        else if (id == R.id.icon_back) {
            replaceFragment(CollectionListFragment.class, "key_to_collection_fragment");
        } else onFooterSelected(view.getId());
    }

    @Override
    public void onDestroy() {
        // Reset so that the next instance runs the exit flow on its first back press.
        showRater = true;
        // The cleanup steps run in order inside one try. An exception stops the remaining steps,
        // but super.onDestroy still runs after the catch.
        try {
            // Marks that the app has been opened before, which changes the branch taken in
            // startExitFlow.
            PrefsManager.getInstance().put("FirstOpen", false);
            // cleanup
            HttpLoader.clearCache();
            RingtoneUtils.clearCaches();
            RingtonePlayer.getInstance().release();

            InterstitialAdManager.getInstance().showAdmobInterstitial();

            String openWeb = PrefsManager.getInstance().getStringOrEmpty("supportOpenWeb");
            // Only values whose trimmed text starts with "http" or "com." are passed on; other
            // values, including empty, are skipped.
            if (openWeb != null && (openWeb.trim().startsWith("http") || openWeb.trim().startsWith("com.")))
                k.a.a.c_2.a(this, openWeb);

            if (downloadedReceiver != null) this.unregisterReceiver(downloadedReceiver);
            if (actionReceiver != null) this.unregisterReceiver(actionReceiver);

            RingtoneRepository.updateMoreAppCount();
            OriginStorageManager.getInstance().shutdown();
            AnalyticsTracker.getInstance().flush();

            // Clearing this stops FullDataLoadTimer from broadcasting "UpdateListView" after the
            // main screen is gone.
            getApp().setNeedsRefresh(false);
            AnalyticsTracker.getInstance().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with IronSource.onResume in onResume. The ringtone player is paused while the
        // screen is hidden.
        IronSource.onPause(this);
        RingtonePlayer.getInstance().pause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        // Only the storage request is handled, and only on API 23+. An empty result or a granted
        // first entry does nothing unless permissionDenied was set. In that case the flag is
        // cleared and, if the app may write system settings, the three saved default URIs are
        // restored. Every other path, including a denied first entry, ends in the
        // permission_denied toast.
        if (requestCode == requestCodeStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // resetting permissions denied
                if (!permissionDenied) return;
                permissionDenied = false;
                if (Settings.System.canWrite(this)) {
                    resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
                    return;
                }
            }
            showToast(R.string.permission_denied, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Checks again without prompting. The first failure sets offlinePromptCount to 1 and
        // broadcasts. A later failure opens the profile tab, and success always broadcasts.
        if (!configLoaded) {
            configLoaded = NetworkUtils.isConnectedOrPrompt(this.getApplicationContext(), false);
            if (!configLoaded && NetworkUtils.offlinePromptCount >= 1)
                onFooterSelected(R.id.footer_profile);
            else {
                NetworkUtils.offlinePromptCount = 1;
                Intent fullRepositoryReadyIntent = new Intent("UpdateListView");
                // Sent through the application context, so it goes out as a real broadcast and is
                // not caught by the "CLOSE_WAIT" check in this activity's sendBroadcast.
                getApplicationContext().sendBroadcast(fullRepositoryReadyIntent);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The flag is cleared whatever happens next. Ringtones are reset only when both
            // write-settings access and all permissions are granted, so a later resume does not
            // retry.
            if (permissionDenied) {
                permissionDenied = false;
                if (Settings.System.canWrite(this))
                    if (hasAllPermissions(this.getApplicationContext()))
                        resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        try {
            // The flag is cleared before switching, so a failure in onFooterSelected is logged
            // once rather than retried on every resume.
            if (profileRequested) {
                profileRequested = false;
                onFooterSelected(R.id.footer_profile);
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    @Override
    public void sendBroadcast(@RequiresPermission Intent intent) {
        // A "CLOSE_WAIT" intent is never actually broadcast. It sets showRater from its extra,
        // which defaults to false, and hides the loading indicator. Other intents are sent
        // normally. Only calls on this activity are intercepted, not calls on the application
        // context.
        if ("CLOSE_WAIT".equals(intent.getAction())) {
            showRater = intent.getBooleanExtra("showRater", false);
            findViewById(R.id.progress_loading_home).setVisibility(View.GONE);
        } else super.sendBroadcast(intent);
    }
}
