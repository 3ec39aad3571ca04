package com.garvalio.werewolf.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Decides how a photo becomes the wallpaper where the "Set as" chooser is not used or cannot be
 * started.
 */
public final class WallpaperFallbackHelper {
	/** On SDK 9 and above the chooser is always used; older devices set the stream directly. */
	public static boolean prefersChooser() {
		return false;
	}

	/**
	 * The helper's own fallback is the system's wallpaper picker, which cannot take a photo. It is
	 * not offered, so a failed chooser writes the asset straight to WallpaperManager.
	 */
	public static boolean hasFallback() {
		return false;
	}

	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
