/*
 * Plays one ringtone at a time, from a local file or a storage URL, through a single MediaPlayer
 * owned by a lazily created singleton. play() picks the source and posts a PrepareRunnable to a
 * background HandlerThread, which prepares asynchronously and lets the prepared listener start
 * playback. A 10 s countdown and the error listener route failures to PrepareTask, which switches
 * storage host and queues a reset and prepare again. View updates and state events go to the main
 * looper; player control and 50 ms progress polling go to the worker handler. release() tears all
 * of this down and clears the singleton.
 */
package com.welmevan.animal.collections;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.welmevan.animal.collections.analytics.AnalyticsTracker;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class RingtonePlayer {
   private static RingtonePlayer instance;

   private MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);

   /**
    * The one MediaPlayer reused for every ringtone. It is reset before each new source and set to
    * null only by release().
    */
   MediaPlayer mediaPlayer = new MediaPlayer();

   private ImageView iconView;

    StateListener stateListener;

   ProgressBar progressBar;

   RingtoneListener ringtoneListener;

   /**
    * The ringtone currently loaded. startPlayback replaces it and release() clears it; the
    * prepare, error and timeout paths read it through the singleton.
    */
   Ringtone ringtone = null;

   /**
    * Set only through setDownloadState. While true, updateStatusIcon shows the download icon or
    * the normal icon, ahead of any play state.
    */
   private boolean downloading = false;

   private boolean downloaded = false;

   /**
    * When false, the next play() call only sets it back to true and returns without starting
    * anything.
    */
   private boolean shouldPlay = true;

   /**
    * True when the latest play() call came from DetailActivity. It is set even when that call is
    * swallowed by shouldPlay.
    */
   boolean isDetailPage = false;

   /**
    * Either the ringtone's local file path or its URL, as chosen by startPlayback. For online
    * ringtones the prepare and retry paths turn it into a full storage URL.
    */
   private String sourcePath;

   /**
    * Created lazily on playerThread's looper by getWorkerHandler and dropped by release().
    */
   private Handler workerHandler = null;

   private HandlerThread playerThread = null;

   private Handler mainHandler = null;

   private Runnable progressRunnable = null;

   /**
    * Kept, like prepareRunnable below, so that stop() and the next call can remove the queued task
    * from the worker handler before it runs.
    */
   private Runnable startTask = null;

    private PrepareRunnable prepareRunnable = null;

    /**
     * Means a ringtone is meant to be playing. play() and togglePlayPause set it; pause() and
     * markStopped clear it. Prepared audio starts only while it is true, and getProgress reports 0
     * while it is false.
     */
    boolean active = false;

    /**
     * On API 21 and up, isPlaying returns this flag instead of asking MediaPlayer. startPlayback
     * sets it; stop() and togglePlayPause clear it.
     */
    boolean started = false;

   /**
    * -1 means no ringtone is selected, or the ringtone's id was not numeric.
    */
   private int ringtoneId = -1;

   /**
    * Reset to 1 on each play until startPlaying reads the real length. getProgress returns 0 while
    * it is zero or negative, as it can be when the length is unknown.
    */
   int duration = 1;

   /**
    * Page tag that selects the home, collection or profile icon set. play() overwrites it only
    * when given a non-null value.
    */
   private String fromPage;

   public interface RingtoneListener {
      void onChanged(Ringtone ringtone);
   }

   public interface StateListener {
      void onStart(Ringtone ringtone);

      void onPlaying(Ringtone ringtone);

      void onStop(Ringtone ringtone);

      void onPause(Ringtone ringtone);

      void onResume(Ringtone ringtone);

      void onError(Ringtone ringtone);
   }

    /**
     * Private, so getInstance is the only way to create the player. It routes audio to the music
     * stream through AudioAttributes on API 26 and up and through the older stream-type call below
     * that. It also starts the background thread whose looper the worker handler uses.
     */
    private RingtonePlayer() {
      mediaPlayer.setOnCompletionListener(this.completionListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        this.playerThread = new HandlerThread("RingtonePlayerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.playerThread.start();
    }

    static void prepareRingtone() {
        RingtonePlayer.runPrepareTask();
   }

    /**
     * The common failure path. It marks the player stopped, clears the ringtone's loading state
     * with a load time of -1, records a play error and posts the "error" state. A Crashlytics
     * report also needs a non-null exception, a non-empty URL and the log-play preference, so the
     * timeout's call with an empty URL and null only updates state.
     */
    void handleError(String url, Exception e) {
      this.markStopped();
      this.ringtone.setLoading(false).setLoadingTime(-1L);
      AnalyticsTracker.getInstance().trackPlayError(this.ringtone);
      this.notifyState("error");
      if (e != null && !TextUtils.isEmpty(url) && PrefsManager.getInstance().isLogPlay()) {
         Crashlytics.logException(new CountryException("Play error: " + url + "\n", e));
      }

   }

    private void markActive() {
      this.active = true;
   }

    private void markInactive() {
      this.active = false;
   }

    final void notifyState(String type) {
      // The ringtone reference is captured when the event is posted, so a later change of
      // this.ringtone does not alter an event already queued for the main thread.
      this.postToMain(new PlaybackEventRunnable(this, type, this.ringtone));
   }

    final void refreshStatus() {
      this.postToMain(new ShowProgressTask(this));
   }

    /**
     * Queues the status refresh before the playing icon and the playing event, so all three reach
     * the main thread in that order.
     */
    final void notifyPlaying() {
      this.refreshStatus();
      this.updateStatusIcon("playing");
      this.notifyState("playing");
   }

    /**
     * Synchronized with play() and startPlaying. It quits the worker thread and drops the handlers
     * and the singleton, so the next getInstance builds a fresh player with a new MediaPlayer and
     * thread. Exceptions are logged, not thrown.
     */
    public synchronized void release() {
      try {
         if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
         }

         this.progressBar = null;
         this.iconView = null;
         this.ringtone = null;
         this.progressRunnable = null;
         if (this.playerThread != null) {
            this.playerThread.quit();
         }
         this.playerThread = null;
         this.workerHandler = null;
         this.mainHandler = null;
         instance = null;
      } catch (Exception e) {
         RingtoneUtils.logError(e);
      }

   }

    /**
     * THREAD_POOL_EXECUTOR is used instead of the default serial executor, so a retry does not
     * wait behind other AsyncTasks.
     */
    private static void runPrepareTask() {
      (new RingtonePlayer.PrepareTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

    /**
     * Creates the player on first use, and again after release() has cleared the instance.
     */
    public static RingtonePlayer getInstance() {
      if (instance == null) {
         instance = new RingtonePlayer();
      }

      return instance;
   }

    public void setRingtoneId(int id) {
      this.ringtoneId = id;
   }

    public void bindViews(final ProgressBar bar, final ImageView icon) {
      this.iconView = icon;
      this.progressBar = bar;
      // Rebinding views while a ringtone is active shows the new progress bar straight away.
      if (active && this.progressBar != null) {
         this.progressBar.setVisibility(View.VISIBLE);
      }

   }

    public void setRingtoneListener(RingtoneListener listener) {
      this.ringtoneListener = listener;
   }

    public void setStateListener(RingtonePlayer.StateListener listener) {
      this.stateListener = listener;
   }

    /**
     * Returns progress as a percentage of duration and stores the raw position on the ringtone.
     * Example: position 4500 ms with a duration of 9000 ms gives (4500 / 9000) * 100 = 50. It
     * returns 0 when inactive, when duration is not positive, or when reading the position throws.
     */
    public int getProgress() {
      if (active) {
         try {
            if (this.duration <= 0) {
               return 0;
            }

            int position = mediaPlayer.getCurrentPosition();
            this.ringtone.setCurrentPosition(position);
            return (int)((float)position / (float)this.duration * 100.0F);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return 0;
   }

    public int getDuration() {
      return this.duration;
   }

    public int getCurrentPosition() {
      if (active) {
         try {
            return mediaPlayer.getCurrentPosition();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return 0;
   }

    public int getRingtoneId() {
      return this.ringtoneId;
   }

    /**
     * Any exception counts as not playing. Below API 21 this covers a MediaPlayer that release()
     * has set to null.
     */
    public boolean isPlaying() {
      try {
         return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? started : mediaPlayer.isPlaying();
      } catch (Exception e) {
         return false;
      }
   }

    protected boolean isActive() {
      return active;
   }

    /**
     * Marks inactive, so a pending prepare does not start and the detail play button plays again;
     * togglePlayPause marks active before it resumes. The pause is only posted once the worker
     * handler exists.
     */
    public void pause() {
      if (active || this.isPlaying()) {
         this.markInactive();
         if (this.workerHandler != null) {
            this.getWorkerHandler().post(new PausePlaybackTask(this));
         }

         this.notifyState("pause");
         this.updateStatusIcon("pause");
      }
   }

    /**
     * Marks active first. If the player is playing, pause() then clears active again. Otherwise
     * started is cleared and the resume is posted to the worker thread.
     */
    public void togglePlayPause() {
      this.markActive();
      if (this.isPlaying()) {
         this.pause();
      } else {
         started = false;
         this.getWorkerHandler().post(new PlayerResumeTask(this));
      }
   }

    /**
     * The player stop is posted only when playing. Pending progress, start and prepare callbacks
     * are always removed, so no queued work restarts the old ringtone. progressRunnable is kept
     * for reuse.
     */
    public void stop() {
      if (this.isPlaying()) {
         started = false;
         this.getWorkerHandler().post(new StopPlayerRunnable(this));
      }

      // Cleared whether or not anything was playing, so no ringtone counts as selected after a
      // stop.
      this.ringtoneId = -1;
      if (this.progressRunnable != null) {
         this.getWorkerHandler().removeCallbacks(this.progressRunnable);
      }

      if (this.startTask != null) {
         this.getWorkerHandler().removeCallbacks(this.startTask);
         this.startTask = null;
      }

      if (this.prepareRunnable != null) {
          this.getWorkerHandler().removeCallbacks(this.prepareRunnable);
          this.prepareRunnable = null;
        }

      // Called last, so the stop icon and hidden progress come after the queued work has been
      // removed.
      this.markStopped();
   }

    /**
     * Creates the main-thread handler lazily, so it is rebuilt after release() has dropped it.
     */
    private synchronized void postToMain(Runnable runnable) {
      if (this.mainHandler == null) {
         this.mainHandler = new Handler(Looper.getMainLooper());
      }

      if (this.mainHandler != null) {
         this.mainHandler.post(runnable);
      }

   }

    /**
     * Returns null once release() has cleared the thread. startProgressUpdates checks the thread
     * before posting.
     */
    private synchronized Handler getWorkerHandler() {
      if (this.workerHandler == null && this.playerThread != null) {
         this.workerHandler = new Handler(this.playerThread.getLooper());
      }

      return this.workerHandler;
   }

    /**
     * Prepares state for a new ringtone: it stops or marks stopped any current playback, marks the
     * player active and started, resets duration and the download flag, keeps any views passed in,
     * and chooses the source.
     */
    private void startPlayback(Ringtone ringtone, ProgressBar bar, ImageView icon) {
      if (this.isPlaying()) {
         this.stop();
      } else {
         this.markStopped();
      }

      this.markActive();
      this.duration = 1;
      started = true;
      this.downloading = false;
      if (bar != null) {
         this.progressBar = bar;
      }

      if (icon != null) {
         this.iconView = icon;
      }

      // Cleared first, so a non-numeric id leaves -1 rather than the previous ringtone's id.
      this.ringtoneId = -1;

      try {
         this.ringtoneId = Integer.valueOf(ringtone.getId());
      } catch (Exception e) {
         RingtoneUtils.logError(e);
      }

      this.sourcePath = ringtone.getFile();
      if (!TextUtils.isEmpty(this.sourcePath)) {
         File file = new File(this.sourcePath);
         // A stored path whose file is gone falls back to the URL, and the path is cleared on the
         // ringtone, which plays online from then on.
         if (!file.exists()) {
            this.sourcePath = ringtone.getUrl();
            ringtone.setFile("");
            ringtone.online(true);
         }
      } else {
         this.sourcePath = ringtone.getUrl();
      }

      // The play count is recorded for the ringtone being replaced, before the field points at the
      // new one, so nothing is counted on the very first play.
      if (this.ringtone != null) {
         AnalyticsTracker.getInstance().trackPlayCount(this.ringtone);
      }

      this.ringtone = ringtone;
      this.notifyState(null);
   }

   /**
    * Retry path. It switches the storage host, then queues stop, reset and prepare on the worker
    * thread. Failure is reported on the main thread in onPostExecute.
    */
   static class PrepareTask extends AsyncTask<String, Integer, Boolean> {
      private Exception error;

      private PrepareTask() {
      }

      @Override
      protected Boolean doInBackground(final String... params) {
         RingtonePlayer player = RingtonePlayer.getInstance();

         try {
            // Builds the full URL for the current source through the batch request, then checks
            // which storage host it uses.
            String url = ApiConfig.getInstance().newBatchRequest().newItem(player.sourcePath).getUrl();
            // Switch to the other storage host when the URL already uses the active one
            if(url.contains(ApiConfig.activeStorage)) {
               // Example: if the active host equals the primary host, ignoring case, it becomes
               // the secondary host; any other value, including the secondary host, becomes the
               // primary host.
               ApiConfig.activeStorage = ApiConfig.activeStorage.equalsIgnoreCase(ApiConfig.primaryStorageHost) ? ApiConfig.secondaryStorageHost : ApiConfig.primaryStorageHost;
            }
            // Applies the new host to ApiConfig before the queued reset task reads activeStorage
            // on the worker thread.
            ApiConfig.getInstance().withFilteredStorage(ApiConfig.activeStorage);
             player.getWorkerHandler().post(new ResetAndPrepareTask(this, player));
            // True only means the reset and prepare were queued. A failure there is reported by
            // ResetAndPrepareTask itself.
            return true;
         } catch (Exception e) {
            RingtoneUtils.logError(e);
            this.error = e;
            return false;
         }
      }

      @Override
      protected void onPostExecute(Boolean result) {
         super.onPostExecute(result);
         try {
            // Runs on the main thread. A false result means building the URL or queuing the task
            // threw, and it is reported with the exception kept in error.
            if (!result) {
                RingtonePlayer player = RingtonePlayer.getInstance();
               player.handleError(player.ringtone.getUrl(), this.error);
            }
         } catch (Exception e) {
            RingtoneUtils.logError(e);
         }
      }
   }

    // Treats a prepare that does not finish before the countdown ends as an error and retries
    static class PlaybackTimer extends CountDownTimer {
        /**
         * One timer shared by every prepare. startTimer creates it and cancelTimer stops it.
         */
        private static RingtonePlayer.PlaybackTimer timer;

        public PlaybackTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public static void cancelTimer() {
            if (timer != null) {
                PlaybackTimer.timer.cancel();
            }
        }

        /**
         * Reuses a single 10 s countdown that ticks each second. Cancelling before starting
         * restarts it from the full 10 s on every prepare.
         */
        public static void startTimer() {
            if (timer == null) {
                timer = new RingtonePlayer.PlaybackTimer(10000L, 1000L);
            }

            PlaybackTimer.timer.cancel();
            PlaybackTimer.timer.start();
        }

        @Override
        public void onFinish() {
            RingtonePlayer player = RingtonePlayer.getInstance();
            try {
                player.handleError("", null);
                ApiConfig.getInstance().withFilteredStorage(ApiConfig.activeStorage);
                // Retries only while a ringtone is still loaded: it re-posts that ringtone's
                // state, then runs the host-switching PrepareTask.
                if (player.ringtone != null) {
                    player.notifyState(null);
                    RingtonePlayer.prepareRingtone();
                }
            } catch (Exception e) {
                RingtoneUtils.logError(e, "onFinish");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs the remaining milliseconds and the thread name once a second.
            RingtoneUtils.logErrorMessage("PlayerCountDownTimer.onTick() " + millisUntilFinished
                    + " " + Thread.currentThread().getName());
        }
    }

    /**
     * Polls progress while playing. Each run sets the bar, then startProgressUpdates posts this
     * same runnable again after 50 ms; the loop ends once isPlaying is false. The weak reference
     * does not keep the player alive.
     */
    private static class ProgressUpdater implements Runnable {
      private WeakReference<RingtonePlayer> playerRef;

      public ProgressUpdater(RingtonePlayer player) {
         this.playerRef = new WeakReference<>(player);
      }

      @Override
      public void run() {
         RingtonePlayer player = this.playerRef.get();
         if (player != null) {
            if (player.progressBar != null) {
               player.progressBar.setProgress(player.getProgress());
            }

            player.startProgressUpdates();
         }
      }
   }

    /**
     * Runs on the worker thread. It loads the current ringtone's source into the MediaPlayer,
     * attaches the prepared and error listeners, and begins an asynchronous prepare. The activity
     * is held weakly; if it is gone or no ringtone is loaded, the run does nothing.
     */
    static class PrepareRunnable implements Runnable {
        private WeakReference<BaseActivity> activityRef;

        public PrepareRunnable(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Acts only below API 21 and only for online ringtones, when there is no connection; the
         * check may prompt the user. markActive comes first so that handleError's markStopped
         * takes its active branch and hides the progress bar. Callers then skip starting.
         */
        final boolean shouldAbort(BaseActivity activity, RingtonePlayer player, Ringtone ringtone) {
            if (ringtone.isOnline() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    && !NetworkUtils.isConnectedOrPrompt(
                    activity, true)) {
                player.markActive();
                player.handleError("", null);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void run() {
            RingtonePlayer player = RingtonePlayer.getInstance();
            final Ringtone ringtone = player.ringtone;
            BaseActivity activity = this.activityRef.get();
            if (activity != null && ringtone != null) {
                String url = player.sourcePath;
                // Started before the reset and data-source calls, so the 10 s cover the whole load
                // and not just prepareAsync.
                PlaybackTimer.startTimer();

                try {
                    if (!RingtoneUtils.isPackageMatch(activity)) {
                        return;
                    }

                    // A failed reset is only logged, and loading the new source still goes ahead.
                    try {
                        player.mediaPlayer.reset();
                    } catch (Exception resetError) {
                        RingtoneUtils.logError(resetError);
                    }

                    // An online source gets the full storage URL and sets the loading flag. A
                    // local source is opened as a file Uri through the application context.
                    if (ringtone.isOnline()) {
                        url = ApiConfig.getInstance().newBatchRequest().newItem(player.sourcePath).getUrl();
                        player.mediaPlayer.setDataSource(url);
                        ringtone.setLoading(true);
                    } else {
                        player.mediaPlayer.setDataSource(activity.getApplicationContext(),
                                Uri.fromFile(new File(player.sourcePath)));
                    }

                    player.mediaPlayer.setOnPreparedListener(new PreparedListener(this, player,
                            activity, ringtone));
                    // The error listener receives the URL actually used, or the local path for an
                    // offline ringtone.
                    player.mediaPlayer.setOnErrorListener(new ErrorListener(this, player,
                            activity, ringtone, url));
                    player.mediaPlayer.prepareAsync();
                    // On API 21 and up the connection is checked only after the prepare is queued.
                    // When offline, the timeout is cancelled and the user is prompted, with active
                    // left set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ringtone.isOnline()
                            && !NetworkUtils.isConnected(activity)) {
                        player.markActive();
                        PlaybackTimer.cancelTimer();
                        NetworkUtils.isConnectedOrPrompt(activity, true);
                    }
                } catch (final Exception e) {
                    PlaybackTimer.cancelTimer();
                    if (ringtone == null) {
                        return;
                    }

                    // A local file that failed to load is deleted, the ringtone is switched to
                    // online, and it is played again from its URL inside this same run, before
                    // shouldPlay is cleared.
                    if (!ringtone.isOnline()) {
                        try {
                            File file = new File(ringtone.getFile());
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception deleteError) {
                        }

                        ringtone.setFile("").online(true).getUrl();
                        player.play(ringtone, activity, player.progressBar, player.iconView,
                                player.fromPage);
                        // The next play() call only re-arms playback instead of starting it
                        player.shouldPlay = false;
                    } else {
                        // A failed online load goes to the host-switching retry. Only a failure to
                        // start that retry is reported as a play error.
                        try {
                            RingtonePlayer.prepareRingtone();
                        } catch (Exception retryError) {
                            player.handleError(url, retryError);
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized, so the setup in startPlayback and the posting of the prepare do not interleave
     * between concurrent calls.
     */
    public synchronized void play(Ringtone ringtone, final BaseActivity activity, ProgressBar bar,
                                  final ImageView icon, String fromPage) {
        if (activity.getClass().equals(DetailActivity.class)) {
            isDetailPage = true;
        } else {
            isDetailPage = false;
        }
        if (!shouldPlay) {
            shouldPlay = true;
            return;
        }
        startPlayback(ringtone, bar, icon);

        if (fromPage != null) {
            this.fromPage = fromPage;
        }

        // Drops a prepare still queued for an earlier ringtone, so only the newest request loads.
        if (prepareRunnable != null) {
            this.getWorkerHandler().removeCallbacks(this.prepareRunnable);
        }

        prepareRunnable = new PrepareRunnable(activity);

        this.getWorkerHandler().post(prepareRunnable);
    }

    /**
     * With the play-handler preference set, starting is deferred to a PlayerStartTask on the
     * worker thread, which replaces any task still queued. Otherwise playback starts here and the
     * real duration is read at once. notifyPlaying runs immediately in both cases.
     */
    final synchronized void startPlaying() {
        if (PrefsManager.getInstance().isPlayHandler()) {
            if (this.startTask != null) {
                this.getWorkerHandler().removeCallbacks(this.startTask);
            }

            this.startTask = new PlayerStartTask(this);
            this.getWorkerHandler().post(this.startTask);
        } else {
            mediaPlayer.start();
            this.duration = mediaPlayer.getDuration();
            this.ringtone.setLoading(false).setDuration(this.duration);
            this.refreshStatus();
        }

        this.notifyPlaying();
    }

    final void startProgressUpdates() {
        if (this.isPlaying()) {
            if (this.progressRunnable == null) {
                this.progressRunnable = new ProgressUpdater(this);
            }

            this.updateStatusIcon("playing");
            if (this.playerThread != null) {
                // The 50 ms delay sets the polling rate. Nothing is posted after release() has
                // cleared the thread.
                this.getWorkerHandler().postDelayed(this.progressRunnable, 50L);
            }
        }

    }

    /**
     * The detail page's status icon only switches between play and pause drawables, with no
     * background (0). Other icons check downloading first, then choose a pause or playing drawable
     * from the page (home, collection, otherwise profile), and otherwise show the download icon
     * for an offline ringtone. Example: fromPage "collection_ringtone", state "pause", not
     * downloading gives icon_pause_collection with the left-unselected background.
     */
    public void updateStatusIcon(String state) {
        ImageView icon = this.iconView;
        if (icon != null) {
            boolean isStatusIcon = icon.getId() == R.id.icon_playing_status;
            int iconRes;
            int bgRes;
            if (isStatusIcon) {
                bgRes = 0;
                iconRes = R.drawable.icon_play_detail;
                if ("playing".equals(state)) {
                    iconRes = R.drawable.icon_pause_detail;
                }
            } else {
                iconRes = R.drawable.icon_normal;
                if (this.downloading) {
                    if (this.downloaded) {
                        iconRes = R.drawable.icon_normal;
                    } else {
                        iconRes = R.drawable.icon_download_status;
                    }
                } else if ("pause".equals(state)) {
                    if ("home_ringtone".equals(this.fromPage)) {
                        iconRes = R.drawable.icon_pause;
                    } else if ("collection_ringtone".equals(this.fromPage)) {
                        iconRes = R.drawable.icon_pause_collection;
                    } else {
                        iconRes = R.drawable.icon_pause_profile;
                    }
                } else if ("playing".equals(state)) {
                    if ("home_ringtone".equals(this.fromPage)) {
                        iconRes = R.drawable.icon_playing;
                    } else if ("collection_ringtone".equals(this.fromPage)) {
                        iconRes = R.drawable.icon_playing_collection;
                    } else {
                        iconRes = R.drawable.icon_playing_profile;
                    }
                } else if (this.ringtone != null && !this.ringtone.isOnline()) {
                    iconRes = R.drawable.icon_download_status;
                }

                bgRes = R.drawable.bg_img_status_ringtone_profile;
                // Playing or paused, when not downloading, takes the left-unselected background on
                // every page. Other states use the page's background, with profile as the default.
                if (!this.downloading && (state.equals("playing") || state.equals("pause"))) {
                    bgRes = R.drawable.bg_img_status_ringtone_left_unsellect;
                } else if ("home_ringtone".equals(this.fromPage)) {
                    bgRes = R.drawable.bg_img_status_ringtone;
                } else if ("collection_ringtone".equals(this.fromPage)) {
                    bgRes = R.drawable.bg_img_status_ringtone_collection;
                }
            }

            // The drawables are applied on the main thread, to the icon view that was current when
            // this call was made.
            this.postToMain(new ImageUpdateTask(this, this.iconView, iconRes, bgRes));
        }
    }

    public void setDownloadState(boolean downloading, boolean downloaded) {
        this.downloading = downloading;
        this.downloaded = downloaded;
    }

    /**
     * Only an active player is marked inactive and has its progress hidden, but the stop icon is
     * always set.
     */
    public void markStopped() {
        if (active) {
            this.markInactive();
            this.resetProgress();
        }

        this.updateStatusIcon("stop");
    }

    private void resetProgress() {
        if (this.progressBar != null) {
            this.postToMain(new HideProgressTask(this, this.progressBar));
        }
    }
}
