package org.renvaren.app.lib.common.analytics;

/**
 * A session of the app (sessionStart, sessionEnd in epoch milliseconds; sessionDuration in seconds).
 */
public class SessionEvent extends AnalyticsEvent {
}
