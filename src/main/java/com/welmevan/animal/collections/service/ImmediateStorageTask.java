/*
 * A Runnable that OriginStorageManager.scheduleNextRun posts to fetch origin storage once,
 * straight away, on the manager's worker thread.
 */
package com.welmevan.animal.collections.service;

class ImmediateStorageTask implements Runnable {
  final OriginStorageManager storageManager;

  ImmediateStorageTask(OriginStorageManager storageManager) {
    this.storageManager = storageManager;
  }

  @Override public void run() {
    storageManager.fetchOriginStorage();
  }
}
