/*
 * Shows one ringtone from the static ringtones list with play/pause and previous/next controls,
 * and applies it as a download, a system ringtone, alarm or notification sound, or a contact's
 * ringtone. An action goes from requestAction to a confirmation dialog activity, then through a
 * broadcast receiver and the permission checks in startAction or onRequestPermissionsResult, to
 * applyAction. prepareRingtone writes the file into MediaStore, on the UI thread for local
 * ringtones or in SetRingtoneTask for online ones, and applyRingtone then sets it and opens a
 * success dialog. The static pendingAction, contactUri, appliedAction, currentPosition and
 * ringtones fields carry state between these steps and between instances. During playback,
 * PlaybackTimer flips the ViewFlipper to a native ad panel and announces the next ringtone near
 * the end, and onDestroy cancels tasks and timers, unregisters receivers and detaches the player's
 * listeners.
 */
package com.welmevan.animal.collections;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.welmevan.animal.collections.adapter.RingtoneAdapter;
import com.welmevan.animal.collections.adapter.RingtoneRecyclerAdapter;
import com.welmevan.animal.collections.ads.InterstitialAdManager;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.dialogs.DialogConfirmDownload;
import com.welmevan.animal.collections.dialogs.DialogConfirmSetting;
import com.welmevan.animal.collections.dialogs.DialogContactPermissionConfirm;
import com.welmevan.animal.collections.dialogs.DialogDownloadRingSuccess;
import com.welmevan.animal.collections.dialogs.DialogPermissionConfirm;
import com.welmevan.animal.collections.dialogs.DialogRingtoneQuestion;
import com.welmevan.animal.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.animal.collections.listener.KeyedValue;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.listener.VoidCallback;
import com.welmevan.animal.collections.analytics.AnalyticsTracker;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.types.CollectionKind;
import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.ui.EqualizerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener so that a single onClick handles the navigation, delete,
 * settings and fake-screen views that register this activity as their listener.
 */
public class DetailActivity extends BannerAdActivity implements View.OnClickListener {
    // Ids of ringtones whose download has already been reported to the server
    private static CopyOnWriteArrayList<Integer> reportedIds = new CopyOnWriteArrayList<>();
    /**
     * Keys are view ids inside the detail layout and values are the action each view triggers;
     * bindActionViews walks this map by index to tag and wire every view.
     */
    private final SparseArray<CollectionKind> actionViews = new SettingIconMap(this);
    /**
     * Default threshold for maybeShowInterstitial; initContent replaces it with the stored
     * "ad_count" preference, and 7 is used only when that preference is absent.
     */
    private int adCount = 7;
    /**
     * MediaStore URI of the ringtone that was last inserted or set. SetRingtoneTask writes it from
     * a worker thread, applyRingtone sets it on success, and togglePreview builds the preview
     * player from it.
     */
    private Uri ringtoneUri = null;
    /**
     * Set by showInterstitialAd, so the interstitial runs at most once per instance; CloseReceiver
     * finishes the screen only after it is true, and onBackPressed then lets the back press
     * through.
     */
    private boolean exitAdShown = false;
    /**
     * Set by SetRingtoneTask.doInBackground to whether the MediaStore insert returned a URI;
     * onPostExecute reads it to choose between the error message and the success path.
     */
    private boolean ringtoneSaved = true;
    private final String deleteRingtoneAction = "DeleteRingtone";
    /**
     * Shared listener that bindActionView attaches to every action view; each view carries its
     * CollectionKind as a tag, so this one listener can tell which action was tapped.
     */
    private View.OnClickListener actionClickListener = new SetRingtoneClickListener(this);
    /**
     * Wrapper for the three mock screens (incoming call, alarm, SMS); showFakeScreen makes it
     * visible together with exactly one of them, and hideFakeScreens hides all four.
     */
    private View showFakeContainer;
    private View fakeCallContainer;
    private View fakeAlarmContainer;
    private View fakeSmsContainer;
    /**
     * Runnable that refreshes the time labels and reposts itself through handler every 100 ms;
     * onDestroy removes its pending posts and clears it.
     */
    ProgressUpdater progressUpdater;
    Handler handler;

    @Override
    public void onResume() {
        super.onResume();

        // Settings.System.canWrite exists only from API 23, so on older versions this method never
        // retries anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // questionShown is set by showQuestionDialog and cleared by startAction, so no retry
            // happens while the question dialog flow is still open.
            if (!questionShown && awaitingPermission && pendingAction != null) {
                if (Settings.System.canWrite(this)) {
                    if (pendingAction == CollectionKind.CONTACT_RINGTONE) {
                        // contactPickPending is set by launchContactPicker and blocks a second
                        // picker while the first is still showing.
                        if (!contactPickPending && this.checkContactPermissions(false)) {
                            this.launchContactPicker();
                        }
                    } else if (this.hasAllPermissions(this.getApplicationContext())) {
                        this.applyAction(pendingAction);
                    }
                }
            }
        }

        RingtoneUtils.resetSessionCount();
    }

    /**
     * Clears awaitingPermission first so that onResume won't start the same action again. A null
     * action only clears pendingAction. For an online ringtone, the action's label and the
     * progress spinner are shown and stay up until SetRingtoneTask.onPostExecute hides them.
     * pendingAction is cleared as soon as prepareRingtone returns, which for online ringtones is
     * before the background work finishes.
     */
    private void applyAction(CollectionKind action) {
        this.awaitingPermission = false;
        if(action == null) {
            pendingAction = null;
        } else {
            if(this.currentRingtone.isOnline()) {
                String onlineText = this.getString(action.getLabelRes());
                this.onlineLabel.setText(onlineText);
                this.onlineLabel.setVisibility(View.VISIBLE);
                this.showProgress();
            }

            this.prepareRingtone(this.currentRingtone, action);
            pendingAction = null;
        }
    }

    /**
     * Saves the ringtone file and registers it in MediaStore, returning the new content URI, or
     * null when the action is null, the file can't be saved, or any step throws. This runs on the
     * UI thread for local ringtones and on a worker thread from SetRingtoneTask; showMessage goes
     * through runOnUiThread, so the toast works from either thread.
     */
    private Uri insertRingtoneToMediaStore(Ringtone ringtone, CollectionKind action) {
        Uri newUri = null;
        if(action == null) {
            return null;
        } else {
            try {
                ContentValues values = new ContentValues();
                values.put("mime_type", "audio/mp3");
                CollectionKind[] kindValues = CollectionKind.values();
                int kindCount = kindValues.length;

                int i;
                for(i = 0; i < kindCount; ++i) {
                    CollectionKind kind = kindValues[i];
                    // Each kind's preference key becomes a boolean column that is true only for
                    // the requested action, so a single insert marks the file for one use.
                    // Matching is by key string, so kinds that share a key would all be set to
                    // true.
                    values.put(kind.getPrefKey(), Boolean.valueOf(kind.getPrefKey().equals(action.getPrefKey())));
                }

                values.put("is_music", Boolean.valueOf(false));
                File saveFile = RingtoneUtils.saveRingtoneFile(this, ringtone, action);
                if(saveFile == null) {
                    this.showMessage(R.string.permission_denied);
                    return null;
                }

                ringtone.file(saveFile.getPath());
                values.put("artist", "ringtones");
                values.put("_data", saveFile.getAbsolutePath());
                values.put("title", saveFile.getName());
                values.put("_size", Long.valueOf(saveFile.length()));
                newUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                // Rows already recorded for the same file path are deleted first, so saving the
                // same ringtone again leaves one row instead of duplicates.
                this.getContentResolver().delete(newUri, "_data=?", new String[]{saveFile.getAbsolutePath()});
                if(newUri != null) {
                    newUri = this.getContentResolver().insert(newUri, values);
                }
            } catch (Exception e) {
                RingtoneUtils.logError(e, "DetailActivity", "Exception");
                return null;
            }
        }

        return newUri;
    }

    /**
     * Iterates the SparseArray by index, not by key, so every mapped view is bound whatever ids it
     * uses.
     */
    private void bindActionViews(RelativeLayout layoutDetail) {
        Typeface regularFont = RingtoneUtils.getRegularFont(this.getApplicationContext());

        for(int i = 0; i < actionViews.size(); ++i) {
            this.bindActionView(layoutDetail, actionViews.keyAt(i), actionViews.valueAt(i), regularFont);
        }

    }

    /**
     * A local ringtone is inserted and applied at once with applyResult false, which makes a
     * DOWNLOAD report "already downloaded". An online ringtone goes to a new SetRingtoneTask. If
     * the local path throws, the exception is logged and control also falls through to the task.
     * ringtoneSaved and ringtoneUri are reset first so that results from an earlier run can't leak
     * into this one.
     */
    private void prepareRingtone(Ringtone ringtone, CollectionKind action) {
        try {
            if(!ringtone.isOnline()) {
                Uri mediaUri = this.insertRingtoneToMediaStore(ringtone, action);
                this.applyRingtone(mediaUri, action, ringtone, false);
                return;
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e, "setRingtone");
        }

        this.ringtoneSaved = true;
        this.ringtoneUri = null;
        this.setRingtoneTask = new SetRingtoneTask(this);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        this.setRingtoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DownloadRequest[]{new DownloadRequest(ringtone, action)});
    }

    /**
     * A DOWNLOAD runs immediately when every permission is already held. Otherwise a confirmation
     * activity opens: the download dialog for DOWNLOAD and the setting dialog for everything else.
     * DownloadConfirmReceiver and SettingConfirmReceiver, registered in initContent, carry on once
     * a confirmation is approved.
     */
    final void requestAction(CollectionKind action) {
        Intent intent;
        if(action == CollectionKind.DOWNLOAD) {
            if(this.hasAllPermissions(this.getApplicationContext())) {
                this.applyAction(action);
                return;
            }

            intent = new Intent(this.getApplicationContext(), DialogConfirmDownload.class);
        } else {
            intent = new Intent(this.getApplicationContext(), DialogConfirmSetting.class);
        }

        this.startActivity(intent);
    }

    /**
     * Static, so it is shared by every instance and by the receivers that read it; applyAction and
     * handleContactResult clear it once the action has been started.
     */
    static CollectionKind pendingAction;
    /**
     * Set by startAction and cleared by applyAction or when the question dialog is declined;
     * onResume retries only while it is true.
     */
    private boolean awaitingPermission = false;

    /**
     * The contact branch tests the static pendingAction, not the argument. It clears
     * contactPickPending and launches the picker when checkContactPermissions(true) passes. Any
     * other action is applied here only when checkWriteSettingsPermission returns false; otherwise
     * it stays pending with awaitingPermission set, for onResume to retry.
     */
    private void startAction(CollectionKind action) {
        this.awaitingPermission = true;
        this.questionShown = false;
        if(pendingAction == CollectionKind.CONTACT_RINGTONE) {
            contactPickPending = false;
            if(this.checkContactPermissions(true)) {
                this.launchContactPicker();
            }
        } else if(!this.checkWriteSettingsPermission()) {
            this.applyAction(action);
        }

    }

    /**
     * Runs at creation and again on every ringtone change, asking for a native ad from the detail
     * unit with video muted. The failure callback is empty, so a failed load shows nothing and is
     * not retried.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, this.getString(R.string.admod_ad_native_detail_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAdLoadListener(this));

        VideoOptions videoOptions = (new VideoOptions.Builder()).setStartMuted(true).build();
        NativeAdOptions adOptions = (new NativeAdOptions.Builder()).setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(InterstitialAdManager.getInstance().buildAdRequest());
    }

    /**
     * URI of the contact picked for CONTACT_RINGTONE. launchContactPicker clears it,
     * handleContactResult sets it, and applyRingtone writes the ringtone into that contact's row.
     */
    private static Uri contactUri = null;
    private boolean contactPickPending = false;

    /**
     * Sets contactPickPending before launching, so onResume and onRequestPermissionsResult won't
     * open a second picker while this one is showing.
     */
    private void launchContactPicker() {
        this.contactPickPending = true;
        contactUri = null;
        Intent pickIntent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
        // The request code is matched in onActivityResult.
        this.startActivityForResult(pickIntent, requestCodeContactPick);
    }

    /**
     * Proceeds when a URI exists, or for a DOWNLOAD of a ringtone that is already local. A
     * DOWNLOAD only bumps the counter and reports success when applyResult is true, which is the
     * SetRingtoneTask path; otherwise it reports "already downloaded". Other actions write the URI
     * to the picked contact or to the system default of that type, then record the result and open
     * the success dialog. A SecurityException gets the long permission message, and any other
     * failure gets the action's error message.
     */
    private void applyRingtone(Uri ringtoneUri, CollectionKind action, Ringtone ringtone, boolean applyResult) {
        // && binds tighter than ||, so this reads: a URI exists, or (the action is DOWNLOAD and
        // the ringtone is local).
        if(ringtoneUri != null || action == CollectionKind.DOWNLOAD && !ringtone.isOnline()) {
            if(action == CollectionKind.DOWNLOAD) {
                // Chooses between the success dialog and a plain toast; the dialog's "don't show
                // again" choice, handled in DialogResultReceiver, calls
                // PrefsManager.disableRepeatAsk.
                if(PrefsManager.getInstance().isRepeatAskViewDownloaded()) {
                    if(applyResult) {
                        RingtoneUtils.incrementRingtoneCounter();
                        this.startActivity(new Intent(this, DialogDownloadRingSuccess.class));
                    } else {
                        this.showMessage(R.string.ringtone_already_downloaded);
                    }
                } else {
                    if(applyResult) {
                        RingtoneUtils.incrementRingtoneCounter();
                        this.showMessage(action.getSuccessRes());
                    } else {
                        this.showMessage(R.string.ringtone_already_downloaded);
                    }
                }
            } else {
                try {
                    if(action == CollectionKind.CONTACT_RINGTONE) {
                        // When no contact was picked, nothing is written, but the counter, the
                        // recorded state and the success dialog below still go ahead.
                        if(contactUri != null) {
                            ContentValues values = new ContentValues(1);
                            values.put("custom_ringtone", ringtoneUri.toString());
                            this.getContentResolver().update(contactUri, values, null, null);
                        }
                    } else {
                        // getTypeCode is passed as RingtoneManager's type argument, which selects
                        // whether the ringtone, notification or alarm default is replaced.
                        RingtoneManager.setActualDefaultRingtoneUri(this.getApplicationContext(), action.getTypeCode(), ringtoneUri);
                    }

                    RingtoneUtils.incrementRingtoneCounter();
                    this.ringtoneSet = true;
                    // appliedAction is static and is read by showFakeScreen to choose which
                    // fake screen matches what was just set.
                    appliedAction = action;
                    this.ringtoneUri = ringtoneUri;
                    // The preview is built again from the newly set URI.
                    this.systemRingtone = null;
                    Intent intent = new Intent(this, DialogSettingRingtoneSuccess.class);
                    intent.putExtra("confirm_setting_success", action.getSettingKey());
                    this.startActivity(intent);
                } catch (Exception e) {
                    RingtoneUtils.logError(e, "DetailActivity", "Exception");
                    if(e instanceof SecurityException) {
                        this.showMessageOnUiThread(R.string.permission_reject, Toast.LENGTH_LONG);
                    } else {
                        this.showMessage(action.getErrorRes());
                    }
                }
            }

            // Logged whenever the outer condition held, including after a caught failure in the
            // set branch.
            Analytics.getInstance().logEvent("SetRingtone", "", "", 1);
        } else {
            this.showMessage(action.getErrorRes());
        }
    }

    /**
     * Tagging the view with its action lets the shared actionClickListener read which action was
     * tapped; only TextViews get the regular typeface.
     */
    private void bindActionView(RelativeLayout layoutDetail, int actionId, CollectionKind action, Typeface regularFont) {
        View actionView = layoutDetail.findViewById(actionId);
        actionView.setTag(action);
        actionView.setOnClickListener(this.actionClickListener);
        if(actionView instanceof TextView) {
            ((TextView)actionView).setTypeface(regularFont);
        }

    }

    /**
     * Registers each asset view with the ad view, then fills it from the ad. The headline is
     * always shown, while the call-to-action, icon, star rating and advertiser are hidden when the
     * ad lacks them. setNativeAd comes after the asset views are registered and filled. The media
     * view gets a taller minimum height, in pixels, when the ad has video.
     */
    public static void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = (MediaView)adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        if(nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if(nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if(nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar)adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if(nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView)adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getVideoController();
        // The video end callback only calls the base implementation, so the end of a video changes
        // nothing here.
        if(vc.hasVideoContent()) {
            mediaView.setMinimumHeight(120);
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        } else {
            mediaView.setMinimumHeight(100);
        }

    }

    /**
     * Reports each numeric id at most once per process. For example, "42" is tracked and sent the
     * first time, and a second call with "42" is skipped because addIfAbsent returns false. A
     * non-numeric id such as "abc" parses to 0 and is never reported.
     */
    private void recordDownload(String ringtoneId, CollectionKind action) {
        Integer id = parseIdOrZero(ringtoneId);
        if(id.intValue() > 0 && reportedIds.addIfAbsent(id)) {
            AnalyticsTracker.getInstance().trackDownload(this.currentRingtone, action.getSaveKey());
            (new DownloadTask()).execute(ringtoneId, action.getSaveKey());
        }

    }

    /**
     * Any parse failure, including a null string, gives 0, which recordDownload treats as "don't
     * report".
     */
    private static Integer parseIdOrZero(String txt) {
        try {
            return Integer.valueOf(Integer.parseInt(txt));
        } catch (Exception e) {
            return Integer.valueOf(0);
        }
    }

    @Override
    public String getBannerAdUnitId() {
        return this.getString(R.string.admod_ad_detail_banner_unit_id);
    }

    /**
     * Holds the activity only weakly, so delayed posts don't keep a destroyed screen alive.
     * Runnables posted with postDelayed bypass handleMessage, so the liveness check here applies
     * to plain messages only.
     */
    private static class WeakHandler extends Handler {
        WeakReference<DetailActivity> activityRef;

        public WeakHandler(DetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity activity = this.activityRef.get();
            if(activity != null && activity.getApplicationContext() != null) {
                super.handleMessage(msg);
            }

        }
    }

    /**
     * Inner class, so every run reaches the activity's player and labels directly. The total
     * duration is cached after the first read.
     */
    class ProgressUpdater implements Runnable {
        int totalDuration;

        private ProgressUpdater() {
            this.totalDuration = 0;
        }

        public void resetDuration() {
            this.totalDuration = 0;
        }

        @Override
        public void run() {
            // The label is cleared first; when the position is 0 it stays blank and the loop
            // stops, because the repost below only happens for a positive position.
            DetailActivity.this.currentTimeLabel.setText(R.string.empty_time);
            // The duration is read once per updater and cached. resetDuration zeroes it so the next
            // run reads it again.
            if(this.totalDuration == 0) {
                this.totalDuration = DetailActivity.this.player.getDuration();
                DetailActivity.this.maxTimeLabel.setText(DetailActivity.this.formatDuration(this.totalDuration));
            }

            int currentPos = DetailActivity.this.player.getCurrentPosition();
            // Worked example with a 5000 ms ringtone: position 2500 shows "0:03"; position 4200
            // becomes 5200, which is past the duration, so the total "0:05" is shown instead.
            if(currentPos > 0) {
                // Shown position runs one second ahead, capped at the total duration
                currentPos += 1000;
                if(currentPos > DetailActivity.this.player.getDuration()) {
                    DetailActivity.this.currentTimeLabel.setText(DetailActivity.this.formatDuration(this.totalDuration));
                } else {
                    DetailActivity.this.currentTimeLabel.setText(DetailActivity.this.formatDuration(currentPos));
                }

                if(!DetailActivity.this.player.isPlaying()) {
                    DetailActivity.this.playingStatusIcon.setImageResource(R.drawable.icon_play_detail);
                }

                DetailActivity.this.handler.postDelayed(this, 100L);
            }

        }
    }

    /**
     * Minutes are not wrapped into hours, so 3,725,000 ms gives "62:05".
     */
    private String formatDuration(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60L;
        // 65000 ms gives "1:05", and 9000 ms gives "0:09".
        return seconds < 10L?minutes + ":0" + seconds:minutes + ":" + seconds;
    }

    int barWidth = 5;

    private void initEqualizer() {
        this.equalizerView = (EqualizerView)this.findViewById(R.id.equalizer);
        this.equalizerView.setBarWidth(this.barWidth);
    }

    /**
     * Callback that restarts the current ringtone through resetPlayback, which stops the player
     * and then runs the play/pause listener.
     */
    VoidCallback eventSubscriber = () -> DetailActivity.this.resetPlayback();

    /**
     * Previews the ringtone that was just set, through the system Ringtone API. The player is
     * created lazily from ringtoneUri, and applyRingtone nulls it so that a newly set URI gets a
     * fresh one. true starts playback when it isn't already playing; any other call stops it.
     * Without a URI nothing happens.
     */
    private void togglePreview(boolean active) {
        if(this.ringtoneUri != null && this.systemRingtone == null) {
            this.systemRingtone = RingtoneManager.getRingtone(this, this.ringtoneUri);
        }

        if(this.systemRingtone != null) {
            if(active && !this.systemRingtone.isPlaying()) {
                this.systemRingtone.play();
            } else {
                this.systemRingtone.stop();
            }

            RingtonePlayer.getInstance().markStopped();
        }

    }

    /**
     * Every mock-screen view routes its taps to onClick, which closes the mock screens. The time
     * and date labels are filled once with the current time when the screen is created and are not
     * updated afterwards.
     */
    private void initFakeScreens() {
        this.setAnimScale(this.findViewById(R.id.icon_accept_call));
        this.setAnimAlarmRotate(this.findViewById(R.id.icon_fake_alarm));
        this.showFakeContainer = this.findViewById(R.id.container_show_fake);
        this.fakeCallContainer = this.findViewById(R.id.container_fake_call);
        this.fakeCallContainer.setOnClickListener(this);
        this.fakeAlarmContainer = this.findViewById(R.id.container_fake_alarm);
        this.fakeAlarmContainer.setOnClickListener(this);
        this.fakeSmsContainer = this.findViewById(R.id.container_fake_sms);
        this.fakeSmsContainer.setOnClickListener(this);
        this.findViewById(R.id.icon_decline_call).setOnClickListener(this);
        this.findViewById(R.id.icon_accept_call).setOnClickListener(this);
        ((TextView)this.findViewById(R.id.txt_time_alarm)).setText(RingtoneUtils.timeFormat.format(Calendar.getInstance().getTime()));
        ((TextView)this.findViewById(R.id.txt_time_sms)).setText(RingtoneUtils.timeFormat.format(Calendar.getInstance().getTime()));
        ((TextView)this.findViewById(R.id.txt_time_day_sms)).setText(RingtoneUtils.dateFormat.format(Calendar.getInstance().getTime()));
        ((TextView)this.findViewById(R.id.txt_msg_fake_sms_time_day)).setText(RingtoneUtils.dateFormat.format(Calendar.getInstance().getTime()));
        ((TextView)this.findViewById(R.id.txt_msg_fake_sms_time)).setText(RingtoneUtils.timeFormat.format(Calendar.getInstance().getTime()));
    }

    private RingtonePlayer.StateListener stateListener = new PlayerStateListener(this);
    private DetailActivity.DialogResultReceiver unlockReceiver;
    private DetailActivity.SettingConfirmReceiver settingReceiver;
    private DetailActivity.DownloadConfirmReceiver downloadReceiver;
    private static CollectionKind appliedAction;
    private DetailActivity.SetRingtoneTask setRingtoneTask;
    private DetailActivity.PlaceholderTask backgroundTask;

    /**
     * Posting through runOnUiThread lets callers on worker threads, such as the MediaStore insert
     * inside SetRingtoneTask, show toasts.
     */
    private void showMessageOnUiThread(final int message, final int messageDuration) {
        this.runOnUiThread(new DetailActivityToastRunnable(this, message, messageDuration));
    }

    final void showMessage(int message) {
        this.showMessageOnUiThread(message, Toast.LENGTH_SHORT);
    }

    private void showDeleteConfirm() {
        // Deletion is offered only once storage permission is held.
        if(this.checkPermissionRequest(requestCodeStorage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.confirm_delete).setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this))
                    .setNegativeButton(android.R.string.no, new NoOpDialogListener(this)).create();
            builder.show();
        }

    }

    /**
     * RingtoneUtils.toggleFavorite's result decides the icon and message: true shows the active
     * icon with the favorite success text. Afterwards, every callback registered with either
     * adapter gets an "UpdateFavorite" value carrying this ringtone, so the list screens learn of
     * the change.
     */
    final void toggleFavorite() {
        ImageView favIcon = (ImageView)this.findViewById(R.id.icon_favorite);
        if(RingtoneUtils.toggleFavorite(this.getApplicationContext(), this.currentRingtone)) {
            this.showMessage(CollectionKind.FAVORITE.getSuccessRes());
            favIcon.setImageResource(R.drawable.icon_favorite_active);
        } else {
            favIcon.setImageResource(R.drawable.icon_favorite_detail);
            this.showMessage(CollectionKind.FAVORITE.getErrorRes());
        }

        Iterator iterator = RingtoneRecyclerAdapter.getCallbacks().iterator();

        ResultCallback callback;
        while(iterator.hasNext()) {
            callback = (ResultCallback)iterator.next();
            callback.onResult(new KeyedValue("UpdateFavorite", this.currentRingtone));
        }

        iterator = RingtoneAdapter.getCallbacks().iterator();

        while(iterator.hasNext()) {
            callback = (ResultCallback)iterator.next();
            callback.onResult(new KeyedValue("UpdateFavorite", this.currentRingtone));
        }

    }

    /**
     * Static, so the list and positions are shared with whatever fills ringtones before this
     * screen opens, and they outlive any single instance.
     */
    public static int currentPosition = 0;
    public static int previousPosition;
    public static List<Ringtone> ringtones = new ArrayList<>();
    /**
     * Snapshot of ringtones.size() taken in initContent; later changes to the list are not seen by
     * the navigation bounds checks.
     */
    private int ringtoneCount = 0;
    private LinearLayout nextRingtoneLayout;
    private TextView maxTimeLabel;
    TextView currentTimeLabel;
    SeekBar seekBar;
    private TextView nameLabel;
    private TextView nextRingtoneLabel;
    ImageView playingStatusIcon;
    private ImageView pauseStatusIcon;
    private TextView onlineLabel;
    /**
     * True while the flipper shows child 0, the player view. flippedState separately tracks
     * whether the ad panel was flipped in.
     */
    private boolean mainVisible = true;
    private Ringtone nextRingtone;
    private CountDownTimer nextCountdown;
    private DetailActivity.PlaybackTimer playbackTimer;
    /**
     * questionShown blocks the onResume retry while the question dialog flow is open;
     * downloadAcknowledged makes CloseReceiver broadcast "ShowDownloaded" before finishing.
     */
    private boolean questionShown;
    private boolean downloadAcknowledged;

    /**
     * true dims the button and disables it, and false restores it.
     */
    private void setPreviousButtonDisabled(boolean disabled) {
        if(disabled) {
            this.findViewById(R.id.icon_play_pre).setAlpha(0.5F);
            this.findViewById(R.id.icon_play_pre).setEnabled(false);
        } else {
            this.findViewById(R.id.icon_play_pre).setAlpha(1.0F);
            this.findViewById(R.id.icon_play_pre).setEnabled(true);
        }

    }

    /**
     * Mirrors setPreviousButtonDisabled for the next button: true dims it to half opacity and
     * disables it.
     */
    private void setNextButtonDisabled(boolean disabled) {
        if(disabled) {
            this.findViewById(R.id.icon_play_next).setAlpha(0.5F);
            this.findViewById(R.id.icon_play_next).setEnabled(false);
        } else {
            this.findViewById(R.id.icon_play_next).setAlpha(1.0F);
            this.findViewById(R.id.icon_play_next).setEnabled(true);
        }

    }

    private void showMainView() {
        if(!this.mainVisible) {
            this.mainVisible = true;
            this.flipper.setDisplayedChild(0);
        }

    }

    /**
     * previousPosition is saved first, so reloadCurrentRingtone can tell the direction of travel
     * when it skips ad placeholders. There is no bound check here; the button itself is disabled
     * at position 0.
     */
    private void goPrevious() {
        previousPosition = currentPosition;
        --currentPosition;
        this.reloadCurrentRingtone();
    }

    final void goNext() {
        previousPosition = currentPosition;
        ++currentPosition;
        this.reloadCurrentRingtone();
    }

    /**
     * Stops the player and rewinds the bar, then runs the play/pause listener as if the status
     * icon were tapped. Which branch that listener takes depends on player.isActive and isPlaying
     * after the stop.
     */
    private void resetPlayback() {
        this.player.stop();
        this.seekBar.setProgress(0);
        this.playClickListener.onClick(this.playingStatusIcon);
    }

    /**
     * When the player is neither active nor playing, it starts the current ringtone, shows the
     * spinner and label, and flips back to the main panel. Otherwise it pauses and resets the
     * icon, time label, equalizer, label and spinner.
     */
    private View.OnClickListener playClickListener = (v) -> {
        DetailActivity.this.hideSettingPanel();
        if(!DetailActivity.this.player.isActive() && !DetailActivity.this.player.isPlaying()) {
            DetailActivity.this.showProgress();
            DetailActivity.this.onlineLabel.setVisibility(View.VISIBLE);
            DetailActivity.this.player.play(DetailActivity.this.currentRingtone, DetailActivity.this, DetailActivity.this.seekBar, DetailActivity.this.playingStatusIcon, null);
            DetailActivity.this.resetFlipper();
        } else {
            DetailActivity.this.player.pause();
            DetailActivity.this.pauseStatusIcon.setImageResource(R.drawable.ringtone_play_icon);
            DetailActivity.this.currentTimeLabel.setText(null);
            DetailActivity.this.stopEqualizer();
            DetailActivity.this.onlineLabel.setVisibility(View.GONE);
            DetailActivity.this.hideProgress();
        }

    };
    private RingtonePlayer.RingtoneListener ringtoneListener = new PlaybackFinishListener(this);
    /**
     * True while the ad panel is flipped in; showNextPanel and resetFlipper check it so that
     * showNext and showPrevious are never applied twice in a row.
     */
    private boolean flippedState = false;
    boolean interstitialShown;

    private void showNextPanel() {
        if(!this.flippedState) {
            this.mainVisible = false;
            this.flipper.showNext();
            this.flippedState = true;
        }

    }

    /**
     * Flips back only when the ad panel is showing, and always cancels playbackTimer, so no
     * further ticks flip it in again for this play.
     */
    private void resetFlipper() {
        if(this.flippedState) {
            this.mainVisible = true;
            this.flipper.showPrevious();
        }

        this.flippedState = false;
        if(this.playbackTimer != null) {
            this.playbackTimer.cancel();
        }

    }

    /**
     * The ad panel needs a loaded ad, a ringtone of at least 15 s that is playing, and no panel
     * already shown. For example, a 12 s ringtone never shows it, while a 20 s one that is playing
     * with an ad loaded can.
     */
    private boolean canShowNativeAd() {
        return !this.flippedState && this.nativeAd != null && this.player.getDuration() >= 15000 && this.player.isPlaying();
    }

    FrameLayout nativeAdContainer;
    UnifiedNativeAd nativeAd;
    EqualizerView equalizerView;
    ViewFlipper flipper;
    boolean ringtoneSet;
    Ringtone currentRingtone;
    private android.media.Ringtone systemRingtone;
    private DetailActivity.CloseReceiver closeReceiver;
    RingtonePlayer player;

    /**
     * Reads the start position from the "KeyPositionRingtone" extra and the ringtone from the JSON
     * "KeyRingtone" extra, then wires the views, listeners, ad loading and the two confirmation
     * receivers. Any exception inside the try is logged, and setup continues with resetPlayback
     * and the close and unlock receivers, so those always run.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_detail);
        this.player = RingtonePlayer.getInstance();
        // Both positions start equal, so the first reload's direction test compares a real move.
        previousPosition = currentPosition = this.getIntent().getExtras().getInt("KeyPositionRingtone");
        this.keepScreenOn();
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        try {
            String json = this.getIntent().getExtras().getString("KeyRingtone");
            // The first ringtone comes from the extra, not from ringtones.get(currentPosition);
            // the list is read only when navigating.
            this.currentRingtone = new Gson().fromJson(json, Ringtone.class);
            this.ringtoneCount = ringtones.size();
            // With 10 ringtones at position 9, next is disabled and previous is enabled; at
            // position 0 it is the other way round.
            this.setPreviousButtonDisabled(currentPosition <= 0);
            this.setNextButtonDisabled(currentPosition >= this.ringtoneCount - 1);
            this.findViewById(R.id.icon_play_pre).setOnClickListener(this);
            this.findViewById(R.id.icon_play_next).setOnClickListener(this);
            this.nextRingtoneLayout = (LinearLayout)this.findViewById(R.id.layout_next_ringtone);
            this.playingStatusIcon = (ImageView)this.findViewById(R.id.icon_playing_status);
            this.playingStatusIcon.setOnClickListener(new PlayStatusClickListener(this));
            this.pauseStatusIcon = (ImageView)this.findViewById(R.id.icon_pause_status);
            this.pauseStatusIcon.setOnClickListener(this.playClickListener);
            this.findViewById(R.id.back_detail).setOnClickListener(new BackClickListener(this));
            this.progressBar = (ProgressBar)this.findViewById(R.id.progress_bar_waiting);
            this.onlineLabel = (TextView)this.findViewById(R.id.text_set_online);
            this.onlineLabel.setVisibility(View.GONE);
            this.findViewById(R.id.icon_delete).setOnClickListener(this);
            this.findViewById(R.id.text_delete).setOnClickListener(this);
            this.nextRingtoneLabel = (TextView)this.findViewById(R.id.next_ringtone_name);
            this.nameLabel = (TextView)this.findViewById(R.id.name_ringtone);
            this.nameLabel.setText(this.currentRingtone.getName());
            this.maxTimeLabel = (TextView)this.findViewById(R.id.maxTime);
            this.currentTimeLabel = (TextView)this.findViewById(R.id.currentTime);
            this.seekBar = (SeekBar)this.findViewById(R.id.seekBar);
            // The seek bar only shows progress and can't be dragged.
            this.seekBar.setClickable(false);
            this.seekBar.setEnabled(false);
            this.progressUpdater = new DetailActivity.ProgressUpdater();
            this.handler = new DetailActivity.WeakHandler(this);
            this.updateDownloadButtons();
            this.updateFavoriteIcon();
            this.findViewById(R.id.icon_setting).setOnClickListener(this);
            this.findViewById(R.id.button_down_arrow).setOnClickListener(this);
            this.findViewById(R.id.icon_next_detail).setOnClickListener(this);
            this.findViewById(R.id.container_detail).setOnClickListener(this);
            this.settingPanel = this.findViewById(R.id.layout_setting_default);
            this.initEqualizer();
            this.nativeAdContainer = (FrameLayout)this.findViewById(R.id.ad_place_detail);
            this.loadNativeAd();
            this.flipper = (ViewFlipper)this.findViewById(R.id.viewFlipper);
            // post runs the bar layout on a later main-thread pass, once the flipper is attached.
            this.flipper.post(new BarLayoutRunnable(this));
            this.flipper.setAutoStart(false);
            Animation animIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation animOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            this.flipper.setInAnimation(animIn);
            this.flipper.setOutAnimation(animOut);
            RelativeLayout layoutDetail = (RelativeLayout)this.findViewById(R.id.layout_detail_ringtone);
            this.bindActionViews(layoutDetail);
            adCount = PrefsManager.getInstance().getInt("ad_count", adCount);
            this.maybeShowInterstitial();
            this.initFakeScreens();
            this.settingReceiver = this.new SettingConfirmReceiver();
            // Each receiver registered here is unregistered once in onDestroy and then nulled.
            this.registerReceiver(this.settingReceiver, new IntentFilter("confirmSettingRingtone"));
            this.downloadReceiver = this.new DownloadConfirmReceiver();
            this.registerReceiver(this.downloadReceiver, new IntentFilter("confirm_download"));
            this.player.setRingtoneListener(this.ringtoneListener);
            this.player.setStateListener(this.stateListener);
            InterstitialAdManager.getInstance().configure();
            RingtoneUtils.hideTutorial();
        } catch (Exception e) {
            RingtoneUtils.logError(e, "Error: ");
        }

        // Called outside the try, so playback starts even when part of the setup above threw.
        this.resetPlayback();
        this.closeReceiver = this.new CloseReceiver();
        this.registerReceiver(this.closeReceiver, new IntentFilter("CloseDetailActivity"));
        this.unlockReceiver = this.new DialogResultReceiver();
        this.registerReceiver(this.unlockReceiver, new IntentFilter("UnlockItem"));
        InterstitialAdManager.getInstance().configure();
    }

    /**
     * Triggers only when the counter has reached adCount and is a multiple of 5. With adCount 7,
     * counters 5 and 7 don't qualify, while 10 and 15 do.
     */
    private void maybeShowInterstitial() {
        if(RingtoneUtils.getRingtoneCounter() >= adCount && RingtoneUtils.getRingtoneCounter() % 5 == 0) {
            this.interstitialShown = true;
            RingtoneUtils.saveRingtoneCounter();
        }

    }

    /**
     * With 5 ringtones, position 3 has a next (5 > 4) and position 4 doesn't.
     */
    final boolean hasNextRingtone() {
        return this.ringtoneCount > 0 && this.ringtoneCount > currentPosition + 1;
    }

    /**
     * Showing attaches the slide-up animation with setAnimation, which starts on the next draw.
     * Hiding starts the slide-down animation with AnimationHideListener attached, and marks the
     * panel as hidden at once, so a second tap during the animation reopens it.
     */
    private void toggleSettingPanel(boolean show) {
        if(show) {
            this.settingPanelShown = true;
            this.settingPanel.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up);
            this.settingPanel.setAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down);
            animation.setAnimationListener(new AnimationHideListener(this));
            this.settingPanel.startAnimation(animation);
            this.settingPanelShown = false;
        }

    }

    private boolean settingPanelShown = false;
    View settingPanel;

    /**
     * The guard skips the slide-down animation when the panel is already hidden.
     */
    final void hideSettingPanel() {
        if(this.settingPanelShown) {
            this.toggleSettingPanel(false);
        }

    }

    /**
     * Broadcasts "ShowDownloaded" through the application context before finishing; finish itself
     * cancels the task and stops the player.
     */
    private void notifyDownloadedAndFinish() {
        Intent intent = new Intent("ShowDownloaded");
        this.getApplicationContext().sendBroadcast(intent);
        this.finish();
    }

    /**
     * A local ringtone offers delete, and an online one offers download; the two pairs are never
     * shown together.
     */
    private void updateDownloadButtons() {
        if(!this.currentRingtone.isOnline()) {
            this.findViewById(R.id.icon_set_download).setVisibility(View.GONE);
            this.findViewById(R.id.text_set_download).setVisibility(View.GONE);
            this.findViewById(R.id.icon_delete).setVisibility(View.VISIBLE);
            this.findViewById(R.id.text_delete).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.icon_set_download).setVisibility(View.VISIBLE);
            this.findViewById(R.id.text_set_download).setVisibility(View.VISIBLE);
            this.findViewById(R.id.icon_delete).setVisibility(View.GONE);
            this.findViewById(R.id.text_delete).setVisibility(View.GONE);
        }

    }

    private void updateFavoriteIcon() {
        if(RingtoneUtils.checkFavorite(this.getApplicationContext(), this.currentRingtone)) {
            ((ImageView)this.findViewById(R.id.icon_favorite)).setImageResource(R.drawable.icon_favorite_active);
        } else {
            ((ImageView)this.findViewById(R.id.icon_favorite)).setImageResource(R.drawable.icon_favorite_detail);
        }

    }

    /**
     * Shows "Next ringtone: " in white followed by the next name in green. If the next entry is an
     * ad placeholder, the one after it is used. For example, at position 3 with a placeholder at 4
     * and X at 5, the label shows X. Any exception is logged and the label is left as it was.
     */
    private void showNextRingtoneLabel() {
        try {
            if(this.hasNextRingtone()) {
                this.nextRingtone = ringtones.get(currentPosition + 1);
                // Skip native ad placeholders in the list
                if(this.nextRingtone.getId().equalsIgnoreCase("nativeAd")) {
                    if(currentPosition < ringtones.size() - 1) {
                        this.nextRingtone = ringtones.get(currentPosition + 2);
                    } else {
                        this.nextRingtone = ringtones.get(currentPosition);
                    }
                }

                SpannableString spannable = new SpannableString(this.getResources().getString(R.string.next_ringtone) + ": ");
                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.nextRingtoneLabel.setText(spannable);
                SpannableString spanName = new SpannableString(this.nextRingtone.getName());
                spanName.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.nextRingtoneLabel.append(spanName);
                this.setNextRingtoneVisible(true);
            } else {
                this.setNextRingtoneVisible(false);
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }

    }

    private void setNextRingtoneVisible(boolean visible) {
        if(visible) {
            if(this.findViewById(R.id.icon_next_detail) != null) {
                ((ImageView)this.findViewById(R.id.icon_next_detail)).setImageResource(R.drawable.icon_next_title_bar);
            }

            this.nextRingtoneLayout.setVisibility(View.VISIBLE);
        } else {
            this.nextRingtoneLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Resets the panel, equalizer, countdown and settings. The ringtone is swapped and playback
     * restarted only when the new position is inside the list. The download and favorite icons,
     * the native ad and the timer are refreshed in every case.
     */
    private void reloadCurrentRingtone() {
        this.flippedState = false;
        this.showMainView();
        this.stopEqualizer();
        this.cancelNextCountdown();
        this.hideSettingPanel();
        this.setPreviousButtonDisabled(currentPosition <= 0);
        if(currentPosition >= 0 && currentPosition < this.ringtoneCount) {
            // previousPosition < currentPosition means forward travel, which tells advanceRingtone
            // which way to skip a placeholder.
            this.advanceRingtone(previousPosition < currentPosition);
            this.setNextButtonDisabled(currentPosition >= this.ringtoneCount - 1);
            this.resetPlayback();
        }

        this.updateDownloadButtons();
        this.updateFavoriteIcon();
        this.loadNativeAd();
        if(this.playbackTimer != null) {
            this.playbackTimer.cancel();
        }

    }

    /**
     * Loads the ringtone at currentPosition. A placeholder with id "nativeAd" is skipped by one
     * more step in the direction of travel, which changes the static currentPosition. For example,
     * moving forward from 2 onto a placeholder at 3 ends on 4. Only one placeholder is skipped.
     */
    private void advanceRingtone(boolean directionForward) {
        try {
            this.currentRingtone = ringtones.get(currentPosition);
            // Skip native ad placeholders in the direction of travel
            if(this.currentRingtone.getId().equalsIgnoreCase("nativeAd")) {
                if(directionForward) {
                    ++currentPosition;
                } else {
                    --currentPosition;
                }

                this.currentRingtone = ringtones.get(currentPosition);
            }

            this.nameLabel.setText(this.currentRingtone.getName());
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }

    }

    /**
     * Reuses one timer; cancel followed by start restarts it from the full 100 s.
     */
    final void startPlaybackTimer() {
        if(this.playbackTimer == null) {
            this.playbackTimer = new DetailActivity.PlaybackTimer();
        }

        this.playbackTimer.cancel();
        this.playbackTimer.start();
    }

    /**
     * Also hides the next-ringtone label, even when there is no countdown to cancel.
     */
    final void cancelNextCountdown() {
        if(this.nextCountdown != null) {
            this.nextCountdown.cancel();
        }

        this.setNextRingtoneVisible(false);
    }

    /**
     * Replaces any running countdown with a new 3 s one ticking every second, so two countdowns
     * never run at once; nothing happens when the next icon isn't in the layout.
     */
    final void startNextCountdown() {
        try {
            ImageView view = (ImageView)this.findViewById(R.id.icon_next_detail);
            if(view != null) {
                if(this.nextCountdown != null) {
                    this.nextCountdown.cancel();
                }

                this.nextCountdown = new NextRingtoneCountdown(this, 3000L, 1000L, view);
                this.nextCountdown.start();
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }

    }

    /**
     * Cancels the background set task with interruption and stops the shared player. When a
     * ringtone was set on this screen, it broadcasts "AskSatisfyRingtone" before finishing.
     */
    @Override
    public void finish() {
        if(this.setRingtoneTask != null) {
            this.setRingtoneTask.cancel(true);
            this.setRingtoneTask = null;
        }

        RingtonePlayer.getInstance().stop();
        if(this.ringtoneSet) {
            Intent intent = new Intent("common_action_key");
            intent.putExtra("action_name", "AskSatisfyRingtone");
            this.sendBroadcast(intent);
        }

        super.finish();
    }

    final void showEqualizer() {
        this.equalizerView.start();
        this.equalizerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the equalizer only when it is animating; a stopped equalizer keeps its visibility.
     */
    final void stopEqualizer() {
        if(this.equalizerView.isAnimating()) {
            this.equalizerView.stop();
            this.equalizerView.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the picked contact, then takes the same route as applyAction: it shows the label and
     * spinner, runs prepareRingtone, and clears pendingAction. Nothing happens when the result has
     * no data URI or no action is pending. The return value is always true and the caller ignores
     * it.
     */
    private boolean handleContactResult(Intent data) {
        try {
            contactUri = data.getData();
            if(contactUri != null && pendingAction != null) {
                String label = this.getString(pendingAction.getLabelRes());
                this.onlineLabel.setText(label);
                this.onlineLabel.setVisibility(View.VISIBLE);
                this.showProgress();
                this.prepareRingtone(this.currentRingtone, pendingAction);
                pendingAction = null;
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e, "Set Ringtone for Contact error");
        }

        return true;
    }

    /**
     * Only a successful pick is handled; a cancelled picker changes nothing. Contact permission is
     * checked again before the result is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == requestCodeContactPick && resultCode == RESULT_OK) {
            if(this.checkContactPermissions(false)) {
                this.handleContactResult(data);
                return;
            }

            this.showMessageOnUiThread(R.string.permission_reject, Toast.LENGTH_LONG);
        }

    }

    /**
     * Marks the question as shown, which blocks the onResume retry; the answer is handled by
     * DialogResultReceiver.
     */
    final void showQuestionDialog() {
        this.questionShown = true;
        this.startActivity(new Intent(this, DialogRingtoneQuestion.class));
    }

    /**
     * Shows the interstitial at most once per instance; exitAdShown then lets CloseReceiver finish
     * the screen and lets onBackPressed leave.
     */
    private void showInterstitialAd() {
        if(!this.exitAdShown) {
            this.exitAdShown = true;
            InterstitialAdManager.getInstance().showIfAllowed();
        }

    }

    /**
     * The fake call screen is the default, so appliedAction null, RINGTONE or CONTACT_RINGTONE all
     * show it; ALARM shows the alarm screen and NOTIFICATION shows the SMS screen.
     */
    private void showFakeScreen() {
        this.showFakeContainer.setVisibility(View.VISIBLE);
        this.fakeCallContainer.setVisibility(View.GONE);
        this.fakeAlarmContainer.setVisibility(View.GONE);
        this.fakeSmsContainer.setVisibility(View.GONE);
        View container = this.fakeCallContainer;
        if(appliedAction == CollectionKind.ALARM) {
            container = this.fakeAlarmContainer;
        } else if(appliedAction == CollectionKind.NOTIFICATION) {
            container = this.fakeSmsContainer;
        }

        container.setVisibility(View.VISIBLE);
    }

    private void hideFakeScreens() {
        this.showFakeContainer.setVisibility(View.GONE);
        this.fakeCallContainer.setVisibility(View.GONE);
        this.fakeAlarmContainer.setVisibility(View.GONE);
        this.fakeSmsContainer.setVisibility(View.GONE);
    }

    /**
     * Routes by view id: any mock-screen view stops the preview, shows the interstitial once and
     * hides the mock screens; settings or the down arrow toggle the panel; delete opens the
     * confirmation; the two next views and the previous view navigate; and the background closes
     * the panel. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id != R.id.icon_accept_call && id != R.id.icon_decline_call && id != R.id.container_fake_call && id != R.id.container_fake_alarm && id != R.id.container_fake_sms) {
            if(id != R.id.icon_setting && id != R.id.button_down_arrow) {
                if(id != R.id.icon_delete && id != R.id.text_delete) {
                    if(id == R.id.icon_play_pre) {
                        this.goPrevious();
                    } else if(id != R.id.icon_play_next && id != R.id.icon_next_detail) {
                        if(id == R.id.container_detail) {
                            this.hideSettingPanel();
                        }
                    } else {
                        this.goNext();
                    }
                } else {
                    this.showDeleteConfirm();
                }
            } else {
                this.toggleSettingPanel(!this.settingPanelShown);
            }
        } else {
            this.togglePreview(false);
            this.showInterstitialAd();
            this.hideFakeScreens();
        }

    }

    /**
     * The preview always stops first. An open settings panel is closed; otherwise the first back
     * press shows the interstitial when online and the preference allows it, and only later
     * presses reach the default back handling.
     */
    @Override
    public void onBackPressed() {
        this.togglePreview(false);
        if(this.settingPanelShown) {
            this.toggleSettingPanel(false);
        } else if(!this.exitAdShown && NetworkUtils.isConnected(this) && PrefsManager.getInstance().isSupportInter()) {
            this.showInterstitialAd();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        // The set task is cancelled with interruption, each receiver is unregistered once and
        // nulled, and the progress updater's pending posts are removed before the handler is
        // dropped.
        if(this.setRingtoneTask != null) {
            this.setRingtoneTask.cancel(true);
            this.setRingtoneTask = null;
        }

        if(this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }

        if(this.unlockReceiver != null) {
            this.unregisterReceiver(this.unlockReceiver);
            this.unlockReceiver = null;
        }

        if(this.settingReceiver != null) {
            this.unregisterReceiver(this.settingReceiver);
            this.settingReceiver = null;
        }

        if(this.downloadReceiver != null) {
            this.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }

        if(this.closeReceiver != null) {
            this.unregisterReceiver(this.closeReceiver);
            this.closeReceiver = null;
        }

        if(this.handler != null && this.progressUpdater != null) {
            this.handler.removeCallbacks(this.progressUpdater);
            this.handler = null;
            this.progressUpdater = null;
        }

        // The timers are cancelled, and the player's listeners dropped unless a list has taken
        // them back, so nothing keeps this destroyed screen or calls its views.
        if(this.playbackTimer != null) {
            this.playbackTimer.cancel();
        }

        if(this.nextCountdown != null) {
            this.nextCountdown.cancel();
        }

        if(this.player != null && this.player.stateListener == this.stateListener) {
            this.player.setStateListener(null);
        }

        if(this.player != null && this.player.ringtoneListener == this.ringtoneListener) {
            this.player.setRingtoneListener(null);
        }

        super.onDestroy();
    }

    /**
     * Pauses only an active player; onResume does not restart playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(this.player.isActive()) {
            this.player.pause();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The storage request is made by checkPermissionRequest. An empty result array takes the
        // granted branch.
        if(requestCode == requestCodeStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On denial, only a pending DOWNLOAD gets the download-failed message and returns. Any
            // other denial falls through to the generic rejection at the end. When granted and an
            // action is pending, DOWNLOAD applies directly and other actions also need canWrite;
            // either way the method returns without a rejection toast.
            if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if(pendingAction == CollectionKind.DOWNLOAD) {
                    this.showMessageOnUiThread(R.string.download_failed_confirm, Toast.LENGTH_LONG);
                    return;
                }
            } else if(pendingAction != null) {
                if(pendingAction == CollectionKind.DOWNLOAD || Settings.System.canWrite(this)) {
                    this.applyAction(pendingAction);
                }

                return;
            }
        } else {
            // Any code other than the contact permission request is ignored.
            if(requestCode != requestCodeContacts) {
                return;
            }

            // An empty result counts as granted. The picker opens only when none is open, an
            // action is pending and system settings can be written; any other outcome shows the
            // rejection below.
            if((grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) && !this.contactPickPending && pendingAction != null && Settings.System.canWrite(this)) {
                this.launchContactPicker();
                return;
            }
        }

        this.showMessageOnUiThread(R.string.permission_reject, Toast.LENGTH_LONG);
    }

    /**
     * Pairs the ringtone and its action so both can pass through SetRingtoneTask's varargs
     * parameter.
     */
    private class DownloadRequest {
        private Ringtone ringtone;
        private CollectionKind action;

        private DownloadRequest(Ringtone ringtone, CollectionKind action) {
            this.ringtone = ringtone;
            this.action = action;
        }
    }

    /**
     * Handles "CloseDetailActivity" broadcasts by comparing the SendFrom extra with the simple
     * class names of the senders. The MainApplication message finishes the screen only after the
     * exit ad has been shown, broadcasting "ShowDownloaded" first if a download was acknowledged.
     * The permission dialogs continue or reject the pending action. The setting-success dialog
     * either starts the mock screen with the preview or shows the interstitial.
     */
    private class CloseReceiver extends BroadcastReceiver {
        private CloseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String sendFrom = intent.getStringExtra("SendFrom");
            Boolean isApproved;
            if(MainApplication.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                if(DetailActivity.this.exitAdShown) {
                    if(DetailActivity.this.downloadAcknowledged) {
                        DetailActivity.this.notifyDownloadedAndFinish();
                    } else {
                        DetailActivity.this.finish();
                    }
                }
            } else {
                if(DialogPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                    // A missing extra defaults to false, so it counts as declined.
                    isApproved = Boolean.valueOf(intent.getBooleanExtra("isApproved", false));
                    if(isApproved.booleanValue()) {
                        DetailActivity.this.checkWritePermission();
                        return;
                    }

                    DetailActivity.this.showMessageOnUiThread(R.string.permission_reject, Toast.LENGTH_LONG);
                } else if(DialogContactPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                    isApproved = Boolean.valueOf(intent.getBooleanExtra("isApproved", false));
                    if(!isApproved.booleanValue() || DetailActivity.pendingAction != CollectionKind.CONTACT_RINGTONE) {
                        DetailActivity.this.showMessageOnUiThread(R.string.permission_reject, Toast.LENGTH_LONG);
                        return;
                    }

                    // The result of this contact-permission request arrives in
                    // onRequestPermissionsResult, which opens the picker.
                    DetailActivity.this.checkPermissionRequest(requestCodeContacts);
                } else if(DialogSettingRingtoneSuccess.class.getSimpleName().equals(sendFrom)) {
                    isApproved = Boolean.valueOf(intent.getBooleanExtra("isApproved", false));
                    if(isApproved.booleanValue()) {
                        Analytics.getInstance().logEvent("TryNewRingtone", 1);
                        DetailActivity.this.showFakeScreen();
                        DetailActivity.this.togglePreview(true);
                    } else {
                        DetailActivity.this.showInterstitialAd();
                    }
                }
            }

        }
    }

    /**
     * Handles "UnlockItem" broadcasts. An approved and correct answer to the question dialog with
     * an action pending continues through requestAction. An approved but wrong answer, or one with
     * no action pending, shows the incorrect-answer message. A declined one clears
     * awaitingPermission. The download-success dialog may turn off its repeat prompt, records an
     * approval in downloadAcknowledged and always leads to the interstitial.
     */
    private class DialogResultReceiver extends BroadcastReceiver {
        private DialogResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String sendFrom = intent.getStringExtra("SendFrom");
            Boolean isApproved = Boolean.valueOf(intent.getBooleanExtra("isApproved", false));
            if(DialogRingtoneQuestion.class.getSimpleName().equals(sendFrom)) {
                Boolean isCorrect = Boolean.valueOf(intent.getBooleanExtra("isCorrect", false));
                if(isApproved.booleanValue()) {
                    if(isCorrect.booleanValue() && DetailActivity.pendingAction != null) {
                        DetailActivity.this.requestAction(DetailActivity.pendingAction);
                    } else {
                        DetailActivity.this.showMessage(R.string.answer_incorrect);
                    }
                } else {
                    DetailActivity.this.awaitingPermission = false;
                }
            } else if(DialogDownloadRingSuccess.class.getSimpleName().equals(sendFrom)) {
                Boolean dontShowAgain = Boolean.valueOf(intent.getBooleanExtra("dontShowAgain", false));
                if(dontShowAgain.booleanValue()) {
                    PrefsManager.getInstance().disableRepeatAsk();
                }

                if(isApproved.booleanValue()) {
                    DetailActivity.this.downloadAcknowledged = true;
                }

                DetailActivity.this.showInterstitialAd();
            }

        }
    }

    /**
     * Static, holding the activity weakly so a finished screen can be collected while the task
     * runs. doInBackground inserts into MediaStore on a worker thread and writes ringtoneUri and
     * ringtoneSaved straight onto the activity. onPostExecute then runs on the main thread and
     * reads them.
     */
    private static class SetRingtoneTask extends AsyncTask<DetailActivity.DownloadRequest, Integer, Ringtone> {
        private WeakReference<DetailActivity> activityRef;
        private CollectionKind action;

        private SetRingtoneTask(DetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Ringtone doInBackground(DetailActivity.DownloadRequest... params) {
            // Returns null when the activity is gone, which makes onPostExecute cancel instead of
            // touching views.
            DetailActivity activity = this.activityRef.get();
            if(activity != null && activity.getApplicationContext() != null) {
                DetailActivity.DownloadRequest request = params[0];
                Ringtone ringtone = request.ringtone;
                this.action = request.action;
                Uri ringUri = activity.insertRingtoneToMediaStore(ringtone, request.action);
                activity.ringtoneUri = ringUri;
                activity.ringtoneSaved = ringUri != null;
                return ringtone;
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(Ringtone result) {
            DetailActivity activity = this.activityRef.get();
            if(activity != null && activity.getApplicationContext() != null && result != null) {
                activity.onlineLabel.setVisibility(View.GONE);
                activity.hideProgress();

                try {
                    if(!activity.ringtoneSaved && this.action != null) {
                        activity.showMessage(this.action.getErrorRes());
                        return;
                    }

                    if(activity.ringtoneSaved) {
                        PrefsManager prefs = PrefsManager.getInstance();
                        Set<String> saved = prefs.getStringSetOrEmpty("cached_data_down");
                        // The entry is marked local and indexed one past the current size, so with
                        // 3 saved entries the new one gets index 4; it is stored as its toString
                        // text.
                        saved.add(result.online(false).setIndex(saved.size() + 1).toString());
                        prefs.putStringSet("cached_data_down", saved);
                        RingtoneUtils.downloadCache = null;
                        Iterator iterator = RingtoneAdapter.getCallbacks().iterator();

                        ResultCallback callback;
                        while(iterator.hasNext()) {
                            callback = (ResultCallback)iterator.next();
                            callback.onResult(new KeyedValue("UpdateDownload", result));
                        }

                        iterator = RingtoneRecyclerAdapter.getCallbacks().iterator();

                        while(iterator.hasNext()) {
                            callback = (ResultCallback)iterator.next();
                            callback.onResult(new KeyedValue("UpdateDownload", result));
                        }
                    }

                    // Same condition as the first check in applyRingtone, so applyRingtone is only
                    // called when it will act.
                    if(activity.ringtoneUri != null || this.action == CollectionKind.DOWNLOAD && !result.isOnline()) {
                        activity.applyRingtone(activity.ringtoneUri, this.action, result, true);
                    }

                    activity.recordDownload(result.getId(), this.action);
                    return;
                } catch (Exception e) {
                    RingtoneUtils.logError(e);
                    return;
                }
            } else {
                this.cancel(true);
            }
        }
    }

    /**
     * Handles "confirm_download" broadcasts. A missing extra defaults to true, so it counts as
     * approved, unlike in CloseReceiver. The download starts only when checkPermissionRequest
     * returns true; otherwise the permission result continues it in onRequestPermissionsResult.
     */
    private class DownloadConfirmReceiver extends BroadcastReceiver {
        private DownloadConfirmReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if(isApproved) {
                if(DetailActivity.this.checkPermissionRequest(requestCodeStorage)) {
                    DetailActivity.this.applyAction(CollectionKind.DOWNLOAD);
                }
            } else {
                DetailActivity.this.showMessage(R.string.download_failed_confirm);
            }

        }
    }

    /**
     * Handles "confirmSettingRingtone" broadcasts, where a missing extra also counts as approved.
     * Nothing happens when no action is pending.
     */
    private class SettingConfirmReceiver extends BroadcastReceiver {
        private SettingConfirmReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if(isApproved && DetailActivity.pendingAction != null) {
                DetailActivity.this.startAction(DetailActivity.pendingAction);
            }

        }
    }

    /**
     * Static, so it holds no activity reference. It sends the ringtone id and action key to the
     * server through RingtoneRepository and discards the response. When only the id is given, the
     * action key is "down". execute runs it on the default serial executor.
     */
    private static class DownloadTask extends AsyncTask<String, Void, Void> {
        private DownloadTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String action = params.length > 1 ? params[1] : "down";
            RingtoneRepository.fetchTextOrEmpty(ApiConfig.getInstance().newBatchRequest().newItemPair(params[0], action), false);
            return null;
        }
    }

    private static class PlaceholderTask extends AsyncTask<String, Void, Void> {
        private PlaceholderTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Counts down 100 s and ticks every second. After at least 5 s of elapsed countdown it may
     * flip in the ad panel. When 6 s or less of playback remain, it announces the next ringtone,
     * flips back and stops itself. For example, with a 20000 ms duration at position 14500, 5500
     * remain, so the announcement fires. When the full 100 s run out, onFinish flips back.
     */
    private class PlaybackTimer extends CountDownTimer {
        private PlaybackTimer() {
            super(100000L, 1000L);
        }

        @Override
        public void onFinish() {
            DetailActivity.this.resetFlipper();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            RingtonePlayer player = RingtonePlayer.getInstance();
            // showNextPanel's own flippedState check keeps repeated ticks from flipping more than
            // once.
            if(100000L - millisUntilFinished >= 5000L && DetailActivity.this.canShowNativeAd()) {
                DetailActivity.this.showNextPanel();
            }

            // Near the end of playback, announce the next ringtone
            if(player.getDuration() > 0) {
                int remaining = player.getDuration() - player.getCurrentPosition();
                if(remaining <= 6000) {
                    DetailActivity.this.showNextRingtoneLabel();
                    DetailActivity.this.resetFlipper();
                    this.cancel();
                }
            }

        }
    }
}
