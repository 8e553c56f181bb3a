package org.renvaren.app.android.scripture;

import android.app.Activity;

/**
 * Base settings screen of a scripture app; its title is the manifest's label.
 */
public class ScriptureSettingsActivity extends Activity {
}
