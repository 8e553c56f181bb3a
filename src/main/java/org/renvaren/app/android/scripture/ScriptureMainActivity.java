package org.renvaren.app.android.scripture;

import android.app.Activity;

/**
 * Base main screen of a scripture app.
 */
public class ScriptureMainActivity extends Activity {
}
