package com.garvalio.werewolf.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Gallery95002Test {
	/** Runs the main looper until every thumbnail of the grid has its decoded image, or 5 s pass. */
	static void idleUntilThumbnailsLoaded(RecyclerView recycler) throws InterruptedException {
		for(int waited = 0; waited < 5000; waited += 10) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean loaded = recycler.getChildCount() > 0;
			for(int i = 0; i < recycler.getChildCount(); i++) {
				loaded &= ((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null;
			}
			if(loaded) {
				return;
			}
			Thread.sleep(10);
		}
	}

	static Gallery95002 openGallery() throws InterruptedException {
		Gallery95002 gallery = Robolectric.buildActivity(Gallery95002.class).setup().visible().get();
		idleUntilThumbnailsLoaded((RecyclerView) gallery.findViewById(R.id.recycler));
		return gallery;
	}

	@Test
	public void openingShowsTheTitleAndOneDecodedThumbnailPerPhoto() throws Exception {
		Gallery95002 gallery = openGallery();
		RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);

		assertEquals("Werewolf Wallpapers", gallery.getSupportActionBar().getTitle());
		String[] photos = gallery.getResources().getStringArray(R.array.Gallery95002_photo_index_files);
		assertEquals(4, photos.length);
		assertEquals(photos.length, recycler.getChildCount());
		for(int i = 0; i < photos.length; i++) {
			ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
			BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
			assertNotNull("thumbnail " + i, drawable);
			assertEquals(64, drawable.getBitmap().getWidth());
		}
		// 1080 px wide: three columns of 360.
		assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(360, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "w1000dp-h1800dp-mdpi")
	public void columnsRoundUpSoTheTilesFillTheWidth() throws Exception {
		RecyclerView recycler = (RecyclerView) openGallery().findViewById(R.id.recycler);
		// A third of 1000 is 333, which leaves a sliver: four columns of 250.
		assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(250, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	public void aLoadedPhotoGoesOnlyToTheViewStillWaitingForIt() throws Exception {
		ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
		String photo = "Gallery95002/gallery_0/werewolf_blue.jpg";
		ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
		ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		waiting.setTag(photo);
		recycled.setTag(photo);

		// The decoder runs the requests in turn, so the recycled view is answered first.
		assertNull(cache.getDrawable(photo, new ImageLoadRequest(recycled, photo)));
		assertNull(cache.getDrawable(photo, new ImageLoadRequest(waiting, photo)));
		recycled.setTag("Gallery95002/gallery_0/werewolf_red.jpg");
		for(int waited = 0; waited < 5000 && waiting.getDrawable() == null; waited += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertNotNull(waiting.getDrawable());
		assertNull(waiting.getTag());
		assertNull(recycled.getDrawable());
		assertEquals("Gallery95002/gallery_0/werewolf_red.jpg", recycled.getTag());
		// Once cached, the drawable comes back at once.
		assertNotNull(cache.getDrawable(photo, new ImageLoadRequest(recycled, photo)));
	}
}
