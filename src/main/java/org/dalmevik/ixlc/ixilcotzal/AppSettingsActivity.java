package org.dalmevik.ixlc.ixilcotzal;

import org.renvaren.app.android.scripture.ScriptureSettingsActivity;

/**
 * The settings activity of the app; all behaviour is inherited.
 */
public class AppSettingsActivity extends ScriptureSettingsActivity
{
}
