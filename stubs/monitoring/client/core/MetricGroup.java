package monitoring.client.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the monitoring.client.core metrics client: counts and values under one group of
 * tags, kept in memory until Monitoring.flush().
 */
public class MetricGroup {
    final Map<String, Integer> counts = new LinkedHashMap<>();
    final Map<String, Double> values = new LinkedHashMap<>();

    public synchronized void count(String name, int value) {
        Integer old = counts.get(name);
        counts.put(name, old == null ? value : old + value);
    }

    /** The last value given for a name is kept. */
    public synchronized void value(String name, double value, MetricUnit unit) {
        values.put(name, value);
    }

    @Override
    public synchronized String toString() {
        return "counts=" + counts + " values=" + values;
    }
}
