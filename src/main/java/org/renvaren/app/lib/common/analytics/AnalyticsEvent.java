package org.renvaren.app.lib.common.analytics;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An analytics event with named string properties and integer metrics. Serializable, so that
 * trackers can queue events in a file.
 */
public class AnalyticsEvent implements Serializable {
    /**
     * Both maps are Serializable, which the class needs to be written to a file.
     */
    private final HashMap<String, String> properties = new HashMap<String, String>();
    private final HashMap<String, Integer> metrics = new HashMap<String, Integer>();

    /**
     * Returns the live maps, not copies.
     */
    public HashMap<String, String> getProperties() {
        return properties;
    }

    public HashMap<String, Integer> getMetrics() {
        return metrics;
    }

    /**
     * A repeated name replaces the earlier value; returns this, so calls chain.
     */
    public AnalyticsEvent addProperty(String name, String value) {
        properties.put(name, value);
        return this;
    }

    public AnalyticsEvent addMetric(String name, int value) {
        metrics.put(name, value);
        return this;
    }
}
