package org.renvaren.app.android.scripture;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

/**
 * Base main screen of a scripture app; its options menu opens the app's settings screen, which the
 * manifest gives the action {@link #ACTION_SETTINGS}.
 */
public class ScriptureMainActivity extends Activity {
    public static final String ACTION_SETTINGS = "org.renvaren.app.android.scripture.SETTINGS";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setPackage keeps the intent inside this app, so only its own settings activity can
        // resolve it.
        menu.add(R.string.settings).setIntent(new Intent(ACTION_SETTINGS).setPackage(getPackageName()));
        return true;
    }
}
