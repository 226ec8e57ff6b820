/*
 * Started service that keeps no state: each start command rearms the alarm through
 * AlarmNotification and then ends that start, and binding is refused.
 */
package com.welmevan.animal.collections.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started below API 23 instead of the daily job. It arms the repeating notification alarm, then
 * stops itself.
 */
public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AlarmNotification().scheduleRepeatingAlarm(this);
        // stopSelf with the start id stops the service only when no newer start has arrived since
        // this one.
        stopSelf(startId);
        // If the process is killed, the system does not recreate the service to rerun the
        // scheduling.
        return START_NOT_STICKY;
    }
}
