/*
 * Runs on the thread that AnalyticsTracker.flushAsync starts: it ticks the monitoring client with
 * the current time in whole seconds, flushes as well when flushNow is set, and logs any exception.
 */
package com.welmevan.animal.collections.analytics;

import monitoring.client.core.Monitoring;

import com.welmevan.animal.collections.network.RingtoneUtils;

class FlushTask implements Runnable{

    final AnalyticsTracker tracker;
    final boolean flushNow;

    FlushTask(final AnalyticsTracker tracker, final boolean flushNow) {
        this.tracker = tracker;
        this.flushNow = flushNow;
    }

    @Override
    public void run() {
        try {
            Monitoring.tick(System.currentTimeMillis() / 1000);
            if(flushNow) {
                Monitoring.flush();
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }
}
