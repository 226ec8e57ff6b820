/*
 * Polls for origin storage settings on a background HandlerThread and applies them to ApiConfig
 * and preferences. restart resets state and calls scheduleNextRun. That posts a PollStorageTask
 * after storageInterval seconds, plus an ImmediateStorageTask until the first fetch has run. Each
 * poll fetches unless a fetch is already running, then reschedules itself, until a storage origin
 * value sets stopped. After each fetch, releaseThread quits the thread and drops the singleton,
 * but only once shutdown has marked the manager released.
 */
package com.welmevan.animal.collections.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.OriginStorage;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

public class OriginStorageManager {
  private static OriginStorageManager instance;
  private Handler handler;
  /**
   * Becomes 1 after any fetch attempt, whether it succeeded or failed; only while it is 0 does
   * scheduleNextRun also post an immediate fetch.
   */
  private int fetchState = 0;//0: none update, 1: updated
  /**
   * Starts true; while it is true a fetch does no network work but still updates state and may
   * release the thread.
   */
  private boolean paused = true;
  HandlerThread workerThread;
  /**
   * Starts true and is cleared by resume; releaseThread tears down only while it is true.
   */
  boolean released = true;
  /**
   * Set once a storage origin value is applied; nothing here resets it, so polling ends for the
   * life of this instance.
   */
  private boolean stopped = false;
  boolean fetching = false;

  private OriginStorageManager() {
    fetchState = 0;
    workerThread = new HandlerThread("GetOriginStorageManager", Process.THREAD_PRIORITY_BACKGROUND);
    workerThread.start();
  }

  public static OriginStorageManager getInstance() {
    if (instance == null) {
      synchronized (OriginStorageManager.class) {
        instance = new OriginStorageManager();
      }
    }
    return instance;
  }

  private Handler getHandler() {
    if (handler == null) {
      handler = new Handler(workerThread.getLooper());
    }
    return handler;
  }

  final void scheduleNextRun() {
    if (stopped) {
      //get new origin storage already, stop run.
      return;
    }
    // storageInterval is in seconds, with a default of 60, which gives a delay of 60000 ms.
    long timeDelay = PrefsManager.getInstance().getInt("storageInterval", 60) * 1000L;
    getHandler().postDelayed(new PollStorageTask(this), timeDelay);
    if (fetchState == 0) {
      getHandler().post(new ImmediateStorageTask(this));
    }
  }

  private void releaseThread() {
    if (released && !fetching) {
      if (workerThread != null) {
        workerThread.quit();
        handler = null;
        workerThread = null;
      }
      // With the instance cleared, the next getInstance builds a new manager and a new thread.
      instance = null;
    }
  }

  public void shutdown() {
    released = true;
    pause();
    releaseThread();
  }

  public void pause() {
    paused = true;
  }

  /**
   * Runs on the worker thread through the two Runnables.
   */
  public void fetchOriginStorage() {
    try {
      if (!paused) {
        fetching = true;
        OriginStorage originStorage = RingtoneRepository.getOriginStorage();
        if (originStorage != null) {
          //set new values 
          ApiConfig apiConfig = ApiConfig.getInstance();
          if (!TextUtils.isEmpty(originStorage.getFolderSupport())) {
            apiConfig.setFilter(originStorage.getFolderSupport());
          }

          if (!TextUtils.isEmpty(originStorage.getStorageNCVN())) {
            apiConfig.withSiteStorage(originStorage.getStorageNCVN());
          }

          if (!TextUtils.isEmpty(originStorage.getStorageOrigin())) {
            stopped = true;//stop run:
            apiConfig.withFilteredStorage(originStorage.getStorageOrigin());
          }

          // The language is replaced only when the current one contains "ot", the server's does
          // not, and the server's is longer than 3 characters; the text from index 3 on is saved
          // as setting_country, e.g. a 5-character value keeps its last 2.
          if (apiConfig.getLangCountry().toLowerCase().contains("ot")
              && !originStorage.getLang().toLowerCase().contains("ot")
              && originStorage.getLang().length() > 3) {
            apiConfig.withLangCountry(originStorage.getLang());
            PrefsManager.getInstance()
                .put("setting_country", originStorage.getLang().substring(3));
          }
        }
      }
    } catch (Exception ex) {
      RingtoneUtils.logError(ex, "RequestOriginStorage failed");
    }
    // These lines also run after an exception, so a failed fetch still counts as done.
    fetching = false;
    fetchState = 1;
    releaseThread();
  }

  public void resume() {
    paused = false;
    released = false;
    fetching = false;
  }

  /**
   * resume must run before scheduling, because it clears released, which PollStorageTask checks
   * before doing anything.
   */
  public void restart() {
    fetchState = 0;
    resume();
    scheduleNextRun();
  }
}
