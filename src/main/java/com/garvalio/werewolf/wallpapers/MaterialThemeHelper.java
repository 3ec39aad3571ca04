package com.garvalio.werewolf.wallpapers;

import android.content.Context;

/** Answers for the screens what the material theme shows. */
public class MaterialThemeHelper {
	/**
	 * Under the "material" theme a parent is reachable when the activity names a parent class.
	 */
	public boolean isParentReachable(Context context, String themeName) {
		return "material".equals(themeName) && context instanceof AndromoActivity
				&& ((AndromoActivity) context).getParentClassNamesArray().length > 0;
	}
}
