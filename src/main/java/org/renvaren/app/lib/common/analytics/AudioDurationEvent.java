package org.renvaren.app.lib.common.analytics;

/**
 * Audio played for a length of time (damId, bookId, chapter; playDuration in seconds).
 */
public class AudioDurationEvent extends AnalyticsEvent {
}
