package org.dalmevik.ixlc.ixilcotzal;

import org.renvaren.app.android.common.ProviderService;
import org.renvaren.app.android.common.analytics.digest.S3DigestAnalytics;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.lib.common.config.AppConfig;
import org.renvaren.app.lib.common.config.ProviderType;

/**
 * Application class of the app; supplies the provider-specific service for the configured provider.
 */
public class AppApplication extends ScriptureApplication {
    @Override
    public ProviderService createProviderService(AppConfig appConfig) {
        // Only the FCBH provider has a dedicated service; any other provider gets none.
        if (appConfig.getProvider().getId().equals(ProviderType.FCBH.getId())) {
            // The FCBH provider is served by the S3 digest analytics service, which takes this
            // application as its context.
            return (new S3DigestAnalytics(this));
        } else {
            // Callers get null for every provider other than FCBH and must handle having no
            // provider service.
            return (null);
        }
    }
}
