package com.garvalio.werewolf.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** A view waiting for the decoded photo of one asset file. */
public final class ImageLoadRequest {
	private final ImageView imageView;
	private final String filename;

	public ImageLoadRequest(ImageView imageView, String filename) {
		this.imageView = imageView;
		this.filename = filename;
	}

	/**
	 * Sets the drawable only while the view's tag still names this file: a recycled view may be
	 * waiting for another photo by now.
	 */
	void onLoaded(BitmapDrawable drawable) {
		if(filename.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			imageView.setTag(null);
		}
	}
}
