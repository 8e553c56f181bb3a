/*
 * Starts a scripture app. On creation it reads the JSON config shipped in the assets, asks the
 * subclass for the provider service that config calls for, and configures that service when it is
 * an analytics tracker. It then listens to every activity's lifecycle: each resume becomes a
 * session resume plus a screen name, and each pause becomes a session pause. A null service, or
 * one that is not a tracker, makes those events report nothing.
 */
package org.renvaren.app.android.scripture;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvaren.app.android.common.AnalyticsTracker;
import org.renvaren.app.android.common.ProviderService;
import org.renvaren.app.lib.common.analytics.ScreenNameEvent;
import org.renvaren.app.lib.common.config.AnalyticsTrackerConfig;
import org.renvaren.app.lib.common.config.AppConfig;
import org.renvaren.app.lib.common.config.ProviderType;

/**
 * Base application of a scripture app: loads the config shipped in the app's assets, creates the
 * provider service for it and tells an analytics tracker of the screens that are shown.
 */
public abstract class ScriptureApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String CONFIG_FILE = "app-config.json";

    private ProviderService providerService = null;
    private AnalyticsTracker tracker = null;

    /**
     * Creates the service of the configured provider, or returns null when the provider has none.
     */
    public abstract ProviderService createProviderService(AppConfig appConfig);

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A missing asset or malformed JSON becomes an unchecked exception, so the app stops
            // at start rather than running without a provider.
            startProviderService(loadConfig());
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Unable to load " + CONFIG_FILE, e);
        }
        // Registered only after the service is started, so the first resumed activity finds the
        // tracker already configured.
        registerActivityLifecycleCallbacks(this);
    }

    private AppConfig loadConfig() throws IOException, JSONException {
        JSONObject json;
        try (InputStream in = getAssets().open(CONFIG_FILE)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Missing keys make getJSONObject or getString throw JSONException, which onCreate
        // rethrows.
        JSONObject trackerJson = json.getJSONObject("analytics-tracker");
        JSONObject parametersJson = trackerJson.getJSONObject("parameters");
        HashMap<String, String> parameters = new HashMap<String, String>();
        for (Iterator<String> names = parametersJson.keys(); names.hasNext(); ) {
            String name = names.next();
            parameters.put(name, parametersJson.getString(name));
        }
        return new AppConfig(new ProviderType(json.getString("provider")),
                new AnalyticsTrackerConfig(trackerJson.getString("id"), parameters));
    }

    /**
     * Creates the provider service for the config and configures it when it is an analytics tracker.
     */
    public void startProviderService(AppConfig appConfig) {
        // Replaces any earlier service and tracker, so after a later call with another provider
        // the earlier tracker gets no more events.
        providerService = createProviderService(appConfig);
        // instanceof is false for null, so a null service and a service that is not a tracker both
        // leave tracker null.
        tracker = providerService instanceof AnalyticsTracker ? (AnalyticsTracker) providerService : null;
        if (tracker != null)
            tracker.onConfigure(appConfig.getAnalyticsTracker());
    }

    public ProviderService getProviderService() {
        return providerService;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (tracker != null) {
            tracker.onSessionResume();
            // The screen name is the activity's simple class name, e.g. AppMainActivity, and it
            // follows the session resume.
            tracker.onScreenName(new ScreenNameEvent(activity.getClass().getSimpleName()));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (tracker != null)
            tracker.onSessionPause();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
