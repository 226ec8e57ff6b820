package com.welmevan.animal.collections.network;

import android.app.Activity;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.model.CommonInfo;
import com.welmevan.animal.collections.preferences.PrefsManager;

final class RemoteConfigListener implements c.c.b.a.g.c_2<Void> {
    final com.google.firebase.remoteconfig.e_2 remoteConfig;
    final Activity activity;

    RemoteConfigListener(com.google.firebase.remoteconfig.e_2 config, Activity activity) {
        remoteConfig = config;
        this.activity = activity;
    }

    @Override
    public void a(c.c.b.a.g.h_2<Void> task) {
        if (task.e()) {
            remoteConfig.c();
            String str = remoteConfig.a(RingtoneUtils.prefixWithPackage(this.activity.getApplicationContext(), "configs"));
            if (str.contains("commonInfo") && !str.contains("&quot;")) {
                if (PrefsManager.getInstance().getServer().contains("min")) {
                    MainApplication application = (MainApplication) this.activity.getApplication();
                    CommonInfo commonInfo = MainApplication.parseCommonInfo(str);
                    new Thread(new ConfigApplyTask(this, application, commonInfo)).start();
                }
            }
        }
    }
}
