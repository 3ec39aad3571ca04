package com.garvalio.werewolf.wallpapers;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/** Reads the app's settings. */
public final class SettingsReader {
	/** The accent color, the same one the theme uses. */
	public static int readAccentColor(Context context) {
		return ContextCompat.getColor(context, R.color.colorAccent);
	}
}
