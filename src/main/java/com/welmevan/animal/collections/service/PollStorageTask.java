/*
 * Periodic Runnable for OriginStorageManager. It returns without rescheduling once the worker
 * thread is gone or the manager is released. Otherwise it fetches, unless a fetch is already
 * running, and then schedules the next run.
 */
package com.welmevan.animal.collections.service;

import com.welmevan.animal.collections.network.RingtoneUtils;

class PollStorageTask implements Runnable {
  final OriginStorageManager storageManager;

  PollStorageTask(OriginStorageManager storageManager) {
    this.storageManager = storageManager;
  }

  @Override public void run() {
    try {
      if (storageManager.workerThread == null || storageManager.released) return;
      if (!storageManager.fetching) {
        storageManager.fetchOriginStorage();
      }
      storageManager.scheduleNextRun();
    } catch (Exception ex) {
      RingtoneUtils.logError(ex);
    }
  }
}
