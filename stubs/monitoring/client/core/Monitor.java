package monitoring.client.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the monitoring.client.core metrics client: the metric groups of one set of tags.
 */
public class Monitor {
    final String tags;
    final Map<String, MetricGroup> groups = new LinkedHashMap<>();

    Monitor(String tags) {
        this.tags = tags;
    }

    public synchronized MetricGroup getGroup(String groupTags) {
        MetricGroup group = groups.get(groupTags);
        if (group == null) {
            group = new MetricGroup();
            groups.put(groupTags, group);
        }
        return group;
    }
}
