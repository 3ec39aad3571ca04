/*
 * Starts a screen by handing the given intent straight to the context's startActivity.
 */
package com.garvalio.werewolf.wallpapers;

import android.content.Context;
import android.content.Intent;

/** Starts the app's screens. */
public final class ActivityLauncher {
	public static void launch(Context context, Intent intent) {
		context.startActivity(intent);
	}
}
