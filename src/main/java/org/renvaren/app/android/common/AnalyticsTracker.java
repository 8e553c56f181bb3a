/*
 * Callbacks through which the application reports sessions, screens, audio and shares to a
 * provider service that tracks analytics. ScriptureApplication calls onConfigure right after
 * creating the service, before it registers for the activity events behind the session and screen
 * callbacks.
 */
package org.renvaren.app.android.common;

import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.common.analytics.ScreenNameEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.config.AnalyticsTrackerConfig;

/**
 * A provider service that is told of the app's sessions, screens, audio and shares.
 */
public interface AnalyticsTracker extends ProviderService {
    void onConfigure(AnalyticsTrackerConfig configuration);

    void onSessionPause();

    void onSessionResume();

    void onAudioDuration(AudioDurationEvent event);

    void onAudioPlay(AudioPlayEvent event);

    void onScreenName(ScreenNameEvent event);

    void onShareApp(ShareAppEvent event);
}
