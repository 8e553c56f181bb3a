package org.dalmevik.ixlc.ixilcotzal;

import org.renvaren.app.android.scripture.ScriptureMainActivity;

/**
 * The main activity of the app; all behaviour is inherited.
 */
public class AppMainActivity extends ScriptureMainActivity
{
}
