/*
 * Stand-in for the game's engine activity, which is not part of this launcher: a plain Activity,
 * so that the launcher has the game to start.
 */
package com.teltanex.rm1;

import android.app.Activity;

public class MainActivity extends Activity {
}
