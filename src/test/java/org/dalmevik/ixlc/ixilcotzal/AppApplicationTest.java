/*
 * Robolectric tests of the app's own Application. The config shipped with the app must give an
 * S3DigestAnalytics service that queues events. A provider the app does not serve must leave no
 * service and let screens open and close without writing a queue.
 */
package org.dalmevik.ixlc.ixilcotzal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.analytics.digest.QueuedEvents;
import org.renvaren.app.android.common.analytics.digest.S3DigestAnalytics;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.config.AppConfig;
import org.renvaren.app.lib.common.config.ProviderType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
    private final File queueFile = new File(app.getFilesDir(), "s3-digest.s3evt");

    @Test
    public void startConfiguresTheTrackerFromTheShippedConfig() throws Exception {
        ShareAppEvent share = new ShareAppEvent();
        share.addProperty("shareType", "link");
        ((S3DigestAnalytics) app.getProviderService()).onShareApp(share);
        // One queued event shows the tracker was configured at app start, since the test never
        // calls onConfigure itself.
        assertEquals(1, QueuedEvents.read(queueFile).size());
    }

    @Test
    public void anotherProviderLeavesTheAppWithoutAProviderService() {
        // Replacing the service also drops the tracker, so the lifecycles below report nothing.
        app.startProviderService(new AppConfig(new ProviderType("other"), null));
        assertNull(app.getProviderService());
        Robolectric.buildActivity(AppMainActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(AppSettingsActivity.class).setup().pause().stop().destroy();
        assertFalse(queueFile.exists());
    }
}
