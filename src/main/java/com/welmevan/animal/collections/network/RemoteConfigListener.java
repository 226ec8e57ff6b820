/*
 * Handles the end of a Firebase Remote Config fetch. A successful fetch is activated and the
 * package-prefixed configs value is read; if accepted, it is parsed into a CommonInfo and applied
 * on a new thread by ConfigApplyTask. A failed fetch does nothing.
 */
package com.welmevan.animal.collections.network;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.model.CommonInfo;
import com.welmevan.animal.collections.preferences.PrefsManager;

final class RemoteConfigListener implements OnCompleteListener<Void> {
    final FirebaseRemoteConfig remoteConfig;
    final Activity activity;

    RemoteConfigListener(FirebaseRemoteConfig config, Activity activity) {
        remoteConfig = config;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            remoteConfig.activateFetched();
            String configJson = remoteConfig.getString(RingtoneUtils.prefixWithPackage(this.activity.getApplicationContext(), "configs"));
            // Only JSON that mentions commonInfo and holds no HTML-escaped quotes is accepted, and
            // only while the stored server setting contains min. Parsing happens on the calling
            // thread, before the new thread starts.
            if (configJson.contains("commonInfo") && !configJson.contains("&quot;")) {
                if (PrefsManager.getInstance().getServer().contains("min")) {
                    MainApplication application = (MainApplication) this.activity.getApplication();
                    CommonInfo commonInfo = MainApplication.parseCommonInfo(configJson);
                    new Thread(new ConfigApplyTask(this, application, commonInfo)).start();
                }
            }
        }
    }
}
