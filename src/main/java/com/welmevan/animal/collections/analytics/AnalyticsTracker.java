/*
 * Sends app usage metrics through the monitoring client. A single shared instance, created lazily
 * by getInstance, sets the client's endpoint and flush interval as system properties, starts the
 * client, and opens a monitor tagged with app id, device id and version. The track methods turn
 * ringtone play, download, error and loading events into counts or values on a metric group. Each
 * group is keyed by the stored country plus comma-joined key=value tags, and recording is skipped
 * while mntEnabled is false. Flushing runs on a new thread through FlushTask.
 */
package com.welmevan.animal.collections.analytics;

import monitoring.client.core.MetricGroup;
import monitoring.client.core.MetricUnit;
import monitoring.client.core.Monitor;
import monitoring.client.core.Monitoring;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private Monitor monitor;
    /**
     * Checked by recordCount and trackValue; the constructor sets it false when client setup
     * throws, which leaves monitor null.
     */
    private boolean mntEnabled;

    /**
     * The group key always starts with the stored country, then adds a comma and the joined params
     * if any survive, e.g. ringid=5 and hashcode=7 give country=<country>,ringid=5,hashcode=7.
     */
    private MetricGroup createEvent(String...params) {
        StringBuilder parameters = new StringBuilder();
        parameters.append("country=" + PrefsManager.getInstance().getCountry());
        StringBuilder joinedParams = joinParams(params);
        if(joinedParams.length() > 0) {
            parameters.append(",");
            parameters.append(joinedParams);
        }
        return monitor.getGroup(parameters.toString());
    }

    /**
     * The joined string is passed to createEvent as one param; it still contains '=' so it passes
     * through again, while an empty join is dropped and the key is the country alone.
     */
    private void recordCount(String action, int value, String...params) {
        if(mntEnabled) {
            StringBuilder parameters = joinParams(params);
            MetricGroup event = createEvent(parameters.toString());
            event.count(action, value);
        }
    }

    public static AnalyticsTracker getInstance() {

        // The inner check under the lock stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized(AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(MainApplication.getInstance().getPackageName());
                }
            }
        }

        return instance;
    }

    public AnalyticsTracker(String appId) {

        // Replacing an existing instance first ticks its metrics on a background thread without
        // forcing a flush.
        if (instance != null) {
            instance.flushAsync(false);
        }

        // The stored endpoint_key value is used when present, otherwise RingtoneUtils.monitorUrl.
        System.setProperty("tpmonitoring.endpoint", PrefsManager.getInstance().getString("endpoint_key", RingtoneUtils.monitorUrl));
        System.setProperty("tpmonitoring.flush.interval", "30");

        try {
            Monitoring.init("RingtoneApp", "", "localhost");
            monitor = Monitoring.createMonitor("appid=" + appId + ",mobileid=" + MainApplication.deviceId + ",version=" + MainApplication.appVersion);
            // Boolean.valueOf is true only for "true" in any case, so recording stays on unless
            // isSupportMnt is set to something else.
            mntEnabled = Boolean.valueOf(System.getProperty("isSupportMnt", "true"));
        } catch (Exception e) {
            mntEnabled = false;
        }
    }

    /**
     * Keeps only params containing '=', comma-separated in their order; a null or empty array
     * gives an empty builder.
     */
    private StringBuilder joinParams(String...params) {
        StringBuilder parameters = new StringBuilder();
        if(params != null && params.length > 0) {
            for (String param : params) {
                if(param.contains("=")) {
                    if (parameters.length() > 0) {
                        parameters.append(",");
                    }
                    parameters.append(param);
                }
            }
        }
        return parameters;
    }

    private String extractHost(Ringtone ringtone) {
        String host = ApiConfig.getInstance()
                .getStorageFor(ringtone.getUrl())
                .replace("http://", "")
                .replace("https://", "")
                .replace("www.", "");

        int delimiter = host.indexOf("/");
        if(delimiter > 0) {
            host = host.substring(0, delimiter);
        }
        return host;
    }

    /**
     * The flush runs on a background thread, so this returns before sending is done.
     */
    public void flush() {
        flushAsync(true);
    }

    /**
     * Read by the metrics client, like the stored endpoint the constructor sets.
     */
    public void setEndpoint(String endpoint) {
        System.setProperty("tpmonitoring.endpoint", endpoint);
    }

    public void setEnabled(boolean enabled) {
        this.mntEnabled = enabled;
    }

    public void trackPlayCount(Ringtone ringtone) {
        if (ringtone == null){
            return;
        }
        int currentPosition = ringtone.getCurrentPosition();
        int duration = ringtone.getDuration();
        // Position is capped at duration, so the percentage never exceeds 100.
        if(currentPosition > 0 && duration > 30) {
            double percents = ((duration < currentPosition ? duration : currentPosition) * 100.0d) / duration;
            // Sent in hundredths: position 50 of duration 200 gives 25.0, ceil gives 2500.0,
            // printed as 2500; from 98.5 upward it is fixed at 10000.
            String percentsStr = percents >= 98.5 ? "10000" : String.valueOf(Math.ceil(percents * 100.0d)).replace(".0", "");

            if(percents >= 10.0) {
                recordCount("playCount", 1, "ringid=" + ringtone.getId(), "hashcode=" + ringtone.hashCode(), "playPercent=" + percentsStr);
            }

        }

        // Position is reset and loading time reported whether or not the play was counted.
        ringtone.setCurrentPosition(0);

        trackLoadingTime(ringtone);

    }

    public void trackDownload(Ringtone ringtone, String typeDown) {
        recordCount("downCount", 1, "ringid=" + ringtone.getId(), "hashcode=" + ringtone.hashCode(), "typeDown=" + typeDown);
    }

    public void setUserId(String userId) {
        Monitoring.setUserId(userId);
    }

    public void trackValue(String key, double value, String...params) {
        if(mntEnabled) {
            MetricGroup event = createEvent(params);
            event.value(key, value, MetricUnit.NONE);
        }
    }

    /**
     * Each call starts a new thread; false only ticks the client, true also flushes.
     */
    public void flushAsync(boolean flushNow) {
        Thread thread = new Thread(new FlushTask(this, flushNow));
        thread.start();
    }

    public void trackPlayError(Ringtone ringtone) {
        if(ringtone != null && ringtone.isOnline()) {
            recordCount("playError", 1, "ringid=" + ringtone.getId(), "hashcode=" + ringtone.hashCode(), "storage=" + extractHost(ringtone));
        }
    }

    public void trackLoadingTime(Ringtone ringtone) {
        if(ringtone != null && ringtone.isOnline()) {
            long loadingMillis = ringtone.getLoadingTime();
            // Only times above 0 and below 100,000 are sent; setting -1 afterwards keeps a later
            // call from reporting the same load again.
            if(loadingMillis > 0 && loadingMillis < 100 * 1000) {
                trackValue("playWaiting", loadingMillis, "storage=" + extractHost(ringtone));
            }

            ringtone.setLoadingTime(-1l);
        }
    }

}
