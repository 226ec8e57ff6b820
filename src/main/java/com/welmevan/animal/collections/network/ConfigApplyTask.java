/*
 * Applies a parsed CommonInfo to the application off the calling thread. Once the new settings are
 * in place, it drops RingtoneUtils.onlineCache and resets RingtoneRepository.
 */
package com.welmevan.animal.collections.network;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.CommonInfo;

class ConfigApplyTask implements Runnable {
    final RemoteConfigListener owner;
    final MainApplication application;
    final CommonInfo info;

    ConfigApplyTask(RemoteConfigListener listener, MainApplication application, CommonInfo info) {
        owner = listener;
        this.application = application;
        this.info = info;
    }

    @Override
    public void run() {
        MainApplication.applyCommonInfo(this.application, info, null);
        RingtoneUtils.onlineCache = null;
        RingtoneRepository.reset();
    }
}
