/*
 * An event that keeps the screen's name in its own field rather than among the inherited
 * properties and metrics.
 */
package org.renvaren.app.lib.common.analytics;

/**
 * A screen was presented.
 */
public class ScreenNameEvent extends AnalyticsEvent {
    private final String screenName;

    public ScreenNameEvent(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }
}
