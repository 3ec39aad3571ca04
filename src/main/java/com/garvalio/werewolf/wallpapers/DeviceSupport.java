package com.garvalio.werewolf.wallpapers;

import android.os.Build;

/** Tells what the device can do. */
public final class DeviceSupport {
	/** WallpaperManager arrived in SDK 5; older devices cannot set a wallpaper from the app. */
	public static boolean isWallpaperUnsupported() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
