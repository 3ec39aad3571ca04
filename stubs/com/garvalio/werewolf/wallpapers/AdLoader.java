/*
 * A plain stand-in for the ad service, which cannot be had here. It loads no ad: the ad area is
 * collapsed so the screen shows none.
 */
package com.garvalio.werewolf.wallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {
	public static void loadAd(Activity activity, LinearLayout adLayout) {
		if(adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}
}
