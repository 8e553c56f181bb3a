package org.dalmevik.ixlc.ixilcotzal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a person would: the app is created from its manifest, its
 * launcher screen is opened and then left. README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // Pausing after setup makes the tracker queue a session, as a person leaving the screen
        // would.
        Robolectric.buildActivity(AppMainActivity.class).setup().pause();
    }
}
