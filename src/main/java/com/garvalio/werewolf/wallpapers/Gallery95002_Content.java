/*
 * Shows one gallery photo full size. The index_position extra picks a file name from
 * Gallery95002_photo_files, and the shared ImageCache supplies the decoded image: at once when it
 * is in memory, or later through an ImageLoadRequest that checks the view's tag. Up leads to the
 * first class of activity_001_classes, which AndromoActivity handles.
 */
package com.garvalio.werewolf.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo of the gallery full size; index_position picks it from Gallery95002_photo_files. */
public class Gallery95002_Content extends AndromoActivity {
	private static MaterialThemeHelper themeHelper = new MaterialThemeHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery95002_activity_title);

		// A missing extra falls back to 0, the first photo; a position past the array's end
		// throws.
		int position = getIntent().getIntExtra("index_position", 0);
		String filename = "Gallery95002/gallery_0/" + getResources().getStringArray(R.array.Gallery95002_photo_files)[position];
		ImageView photo = findViewById(R.id.photo);
		// The tag names the file the view is waiting for, as in the gallery's grid.
		photo.setTag(filename);
		BitmapDrawable cachedDrawable = ImageCache.getInstance(this).getDrawable(filename, new ImageLoadRequest(photo, filename));
		// On a hit no decode is queued, so the tag is cleared here, as onLoaded would do after a
		// background load.
		if (cachedDrawable != null) {
			photo.setImageDrawable(cachedDrawable);
			photo.setTag(null);
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery95002_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Content";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_001_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The theme passed is always "material", so this is true just when activity_001_classes is
		// non-empty.
		return themeHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content_main);
	}
}
