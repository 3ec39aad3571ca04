/*
 * Starts whichever activity the manifest declares as launcher under Robolectric, on a 360 by 640
 * dp xxhdpi display with native graphics. It waits until every laid-out thumbnail is decoded,
 * prints the action bar title and the grid's item count, then draws the whole window into a bitmap
 * and writes it as a PNG.
 */
package com.garvalio.werewolf.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way a launcher does, on a phone-sized display: prints the screen's title and
 * how many photos its grid holds, and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the screen started is the one the
		// manifest names, not one fixed here.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().visible().get();
		RecyclerView recycler = activity.findViewById(R.id.recycler);
		// Thumbnails are decoded on a background thread; without this wait the screenshot could
		// show empty tiles.
		Gallery95002Test.idleUntilThumbnailsLoaded(recycler);

		System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
		System.out.println("Photos: " + recycler.getAdapter().getItemCount());

		// The decor view holds the toolbar as well as the grid, so the image covers the whole
		// window.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws when the target folder does not exist under the working
		// directory.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
