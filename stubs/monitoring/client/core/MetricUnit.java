package monitoring.client.core;

/**
 * Stand-in for the monitoring.client.core metrics client: the unit of a value.
 */
public enum MetricUnit {
    NONE
}
