package org.renvaren.app.android.scripture;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvaren.app.android.common.AnalyticsTracker;
import org.renvaren.app.android.common.ProviderService;
import org.renvaren.app.lib.common.config.AnalyticsTrackerConfig;
import org.renvaren.app.lib.common.config.AppConfig;
import org.renvaren.app.lib.common.config.ProviderType;

/**
 * Base application of a scripture app: loads the config shipped in the app's assets and creates
 * the provider service for it.
 */
public abstract class ScriptureApplication extends Application {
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
            startProviderService(loadConfig());
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Unable to load " + CONFIG_FILE, e);
        }
    }

    private AppConfig loadConfig() throws IOException, JSONException {
        JSONObject json;
        try (InputStream in = getAssets().open(CONFIG_FILE)) {
            json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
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
        providerService = createProviderService(appConfig);
        tracker = providerService instanceof AnalyticsTracker ? (AnalyticsTracker) providerService : null;
        if (tracker != null)
            tracker.onConfigure(appConfig.getAnalyticsTracker());
    }

    public ProviderService getProviderService() {
        return providerService;
    }
}
