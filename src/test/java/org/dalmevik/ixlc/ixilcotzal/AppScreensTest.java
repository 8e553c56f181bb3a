/*
 * Robolectric tests that open the app's real screens and read back what the shipped tracker
 * queued. Each screen visit leaves a ScreenNameEvent followed by a SessionEvent, and the main
 * screen's options menu reaches the settings screen.
 */
package org.dalmevik.ixlc.ixilcotzal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.analytics.digest.QueuedEvents;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.ScreenNameEvent;
import org.renvaren.app.lib.common.analytics.SessionEvent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    private final File queueFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s3-digest.s3evt");

    /**
     * Checks one visit at index and index + 1; an event of the wrong type fails the test with
     * ClassCastException.
     */
    private void assertShownThenLeft(List<AnalyticsEvent> events, int index, String screenName) {
        assertEquals(screenName, ((ScreenNameEvent) events.get(index)).getScreenName());
        assertNotNull(((SessionEvent) events.get(index + 1)).getMetrics().get("sessionDuration"));
    }

    @Test
    public void mainScreenReportsItselfAndQueuesItsSessionWhenLeft() throws Exception {
        // setup() runs create, start and resume, which report the screen; pause() then ends the
        // session, giving exactly two events.
        Robolectric.buildActivity(AppMainActivity.class).setup().pause();
        List<AnalyticsEvent> events = QueuedEvents.read(queueFile);
        assertEquals(2, events.size());
        assertShownThenLeft(events, 0, "AppMainActivity");
    }

    @Test
    public void settingsItemOpensTheSettingsScreen() throws Exception {
        ActivityController<AppMainActivity> mainScreen = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity main = mainScreen.get();
        // menu.add(title) gives the settings item the id 0, so this runs that item and starts its
        // ACTION_SETTINGS intent.
        assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest maps the action to
        // AppSettingsActivity.
        assertEquals(AppSettingsActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        // Pausing main first puts its pair at indexes 0 and 1, so the settings visit lands at 2
        // and 3.
        mainScreen.pause();
        ActivityController<AppSettingsActivity> settings = Robolectric.buildActivity(AppSettingsActivity.class, intent);
        assertEquals("Settings", settings.setup().get().getTitle().toString());
        settings.pause().stop().destroy();
        List<AnalyticsEvent> events = QueuedEvents.read(queueFile);
        assertEquals(4, events.size());
        assertShownThenLeft(events, 2, "AppSettingsActivity");
    }
}
