package org.renvaren.app.lib.common.analytics;

/**
 * An audio file started playing (damId, bookId, chapter).
 */
public class AudioPlayEvent extends AnalyticsEvent {
}
