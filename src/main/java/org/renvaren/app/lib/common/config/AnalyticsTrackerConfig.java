package org.renvaren.app.lib.common.config;

import java.util.Map;

/**
 * The configuration of an analytics tracker: its id and its named parameters.
 */
public class AnalyticsTrackerConfig {
    private final String id;
    private final Map<String, String> parameters;

    public AnalyticsTrackerConfig(String id, Map<String, String> parameters) {
        this.id = id;
        // The map is kept as given, not copied, so later changes by the caller show through.
        this.parameters = parameters;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
