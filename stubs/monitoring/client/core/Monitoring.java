package monitoring.client.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the monitoring.client.core metrics client: keeps counts in memory; flush() logs
 * them and clears them. No network.
 */
public class Monitoring {
    private static final String TAG = "Monitoring";
    private static final List<Monitor> monitors = new ArrayList<>();
    private static String userId;
    private static long lastTick;

    public static void init(String appName, String apiKey, String host) {
        Log.i(TAG, "init " + appName + " " + host);
    }

    public static synchronized Monitor createMonitor(String tags) {
        Monitor monitor = new Monitor(tags);
        monitors.add(monitor);
        return monitor;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** Records the time, in seconds, of the last tick. */
    public static void tick(long seconds) {
        lastTick = seconds;
    }

    public static synchronized void flush() {
        for (Monitor monitor : monitors) {
            synchronized (monitor) {
                for (Map.Entry<String, MetricGroup> entry : monitor.groups.entrySet()) {
                    Log.i(TAG, "user=" + userId + " tick=" + lastTick + " " + monitor.tags + " " + entry.getKey() + " " + entry.getValue());
                }
                monitor.groups.clear();
            }
        }
    }
}
