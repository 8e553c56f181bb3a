/*
 * Holds, in final fields, the provider type and the analytics tracker config that
 * ScriptureApplication reads from the shipped JSON; the tracker config may be null, as one test
 * passes it.
 */
package org.renvaren.app.lib.common.config;

/**
 * The app's configuration: its provider and its analytics tracker.
 */
public class AppConfig {
    private final ProviderType provider;
    private final AnalyticsTrackerConfig analyticsTracker;

    public AppConfig(ProviderType provider, AnalyticsTrackerConfig analyticsTracker) {
        this.provider = provider;
        this.analyticsTracker = analyticsTracker;
    }

    public ProviderType getProvider() {
        return provider;
    }

    public AnalyticsTrackerConfig getAnalyticsTracker() {
        return analyticsTracker;
    }
}
