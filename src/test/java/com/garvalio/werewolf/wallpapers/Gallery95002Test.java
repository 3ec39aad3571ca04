/*
 * Drives the gallery screen and its full-size photo screen under Robolectric. ImageCache decodes
 * on its own thread and posts results to the main looper, which runs only when a test idles it, so
 * idleUntil alternates idling and sleeping until a condition holds. idleUntilThumbnailsLoaded and
 * openGallery build on it and are shared with the other test classes. The tests check the title
 * and thumbnails, how the column count and tile width follow the screen width, that a decoded
 * photo reaches only a view whose tag still names it, and the tap to the photo screen and back up.
 */
package com.garvalio.werewolf.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Every test here runs at 360 by 640 dp at xxhdpi, 1080 by 1920 px, unless it sets its own
 * qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Gallery95002Test {
	/** Runs the main looper until the condition holds, or 5 s pass. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Each round runs what the decoder has posted so far, then sleeps 10 ms to let the
		// background thread go on; 500 rounds make the 5 s cap.
		for(int waited = 0; waited < 5000 && !condition.getAsBoolean(); waited += 10) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs anything posted after the final check; on timeout the method returns
		// quietly and the caller's assertions fail instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every thumbnail of the grid has its decoded image. */
	static void idleUntilThumbnailsLoaded(RecyclerView recycler) throws InterruptedException {
		idleUntil(() -> {
			// An empty grid counts as not loaded, so the wait cannot end before the first layout.
			boolean loaded = recycler.getChildCount() > 0;
			for(int i = 0; i < recycler.getChildCount(); i++) {
				// Only children laid out so far are checked, so tiles that were never bound are
				// not waited for.
				loaded &= ((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null;
			}
			return loaded;
		});
	}

	static Gallery95002 openGallery() throws InterruptedException {
		Gallery95002 gallery = Robolectric.buildActivity(Gallery95002.class).setup().visible().get();
		idleUntilThumbnailsLoaded((RecyclerView) gallery.findViewById(R.id.recycler));
		return gallery;
	}

	@Test
	public void openingShowsTheTitleAndOneDecodedThumbnailPerPhoto() throws Exception {
		Gallery95002 gallery = openGallery();
		RecyclerView recycler = gallery.findViewById(R.id.recycler);

		assertEquals("Werewolf Wallpapers", gallery.getSupportActionBar().getTitle());
		String[] photos = gallery.getResources().getStringArray(R.array.Gallery95002_photo_index_files);
		// Four photos fit on one screen, so each has a laid-out child to inspect.
		assertEquals(4, photos.length);
		assertEquals(photos.length, recycler.getChildCount());
		for(int i = 0; i < photos.length; i++) {
			ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
			BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
			assertNotNull("thumbnail " + i, drawable);
			// The grid shows the photo_index_files assets, whose bitmaps are 64 px wide.
			assertEquals(64, drawable.getBitmap().getWidth());
		}
		// 1080 px wide: three columns of 360.
		assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(360, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "w1000dp-h1800dp-mdpi")
	public void columnsRoundUpSoTheTilesFillTheWidth() throws Exception {
		RecyclerView recycler = openGallery().findViewById(R.id.recycler);
		// A third of 1000 is 333, which leaves a sliver: four columns of 250.
		assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(250, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	public void aLoadedPhotoGoesOnlyToTheViewStillWaitingForIt() throws Exception {
		// The one instance outlives a test; a new one starts with nothing cached.
		Field instance = ImageCache.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The static field is reset to null through reflection, so the next getInstance builds a
		// cache with an empty LruCache and a fresh decoder thread.
		instance.set(null, null);
		ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
		String photo = "Gallery95002/gallery_0/werewolf_blue.jpg";
		ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
		ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		// Both views start tagged with the same file, as two tiles bound to it would be.
		waiting.setTag(photo);
		recycled.setTag(photo);

		// The decoder runs the requests in turn, so the recycled view is answered first.
		assertNull(cache.getDrawable(photo, new ImageLoadRequest(recycled, photo)));
		// Nothing is cached yet, so each call returns null and queues its own decode.
		assertNull(cache.getDrawable(photo, new ImageLoadRequest(waiting, photo)));
		// Retagging before the looper is idled means that when the first onLoaded runs, the
		// recycled view's tag no longer matches.
		recycled.setTag("Gallery95002/gallery_0/werewolf_red.jpg");
		idleUntil(() -> waiting.getDrawable() != null);

		assertNotNull(waiting.getDrawable());
		assertNull(waiting.getTag());
		assertNull(recycled.getDrawable());
		assertEquals("Gallery95002/gallery_0/werewolf_red.jpg", recycled.getTag());
		// Once cached, the drawable comes back at once.
		assertNotNull(cache.getDrawable(photo, new ImageLoadRequest(recycled, photo)));
	}

	@Test
	public void tappingAPhotoOpensItFullSizeAndUpLeadsBack() throws Exception {
		Gallery95002 gallery = openGallery();
		assertFalse((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
		// Robolectric records the started intent instead of launching it, so its target and extra
		// can be checked.
		Intent contentIntent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery95002_Content.class.getName(), contentIntent.getComponent().getClassName());
		assertEquals(1, contentIntent.getIntExtra("index_position", -1));

		// Building the photo screen from the recorded intent makes it read index_position 1.
		Gallery95002_Content content = Robolectric.buildActivity(Gallery95002_Content.class, contentIntent).setup().get();
		ImageView photo = content.findViewById(R.id.photo);
		idleUntil(() -> photo.getDrawable() != null);
		String second = "Gallery95002/gallery_0/werewolf_green.jpg";
		// assertSame shows the view holds the very drawable the cache keeps for that file, not a
		// second decode.
		assertSame(ImageCache.getInstance(content).getDrawable(second, new ImageLoadRequest(photo, second)), photo.getDrawable());
		assertEquals("Werewolf Wallpapers", content.getSupportActionBar().getTitle());

		// The up arrow shows because isParentReachable found a parent class for the photo screen.
		assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(content).clickMenuItem(android.R.id.home);
		// Up targets the first class of activity_001_classes, which must be the gallery, and
		// finishes the photo screen.
		assertEquals(Gallery95002.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
		assertTrue(content.isFinishing());
	}
}
