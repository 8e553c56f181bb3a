package org.renvaren.app.lib.common.analytics;

/**
 * The app was shared (shareType, shareAppVersion).
 */
public class ShareAppEvent extends AnalyticsEvent {
}
