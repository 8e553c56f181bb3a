package org.renvaren.app.android.scripture;

import android.app.Application;

import org.renvaren.app.android.common.ProviderService;
import org.renvaren.app.lib.common.config.AppConfig;

/**
 * Base application of a scripture app.
 */
public abstract class ScriptureApplication extends Application {
    /**
     * Creates the service of the configured provider, or returns null when the provider has none.
     */
    public abstract ProviderService createProviderService(AppConfig appConfig);
}
