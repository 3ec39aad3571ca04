package com.garvalio.werewolf.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoContextMenuTest {
	private static final String PROVIDER = "content://com.garvalio.werewolf.wallpapers.provider.FileAssetProvider/";
	private static final String SECOND_PHOTO = "Gallery95002/gallery_0/werewolf_green.jpg";

	/** The context menu that a long press on the tile at the position opens. */
	static ContextMenuBuilder contextMenuOf(Gallery95002 gallery, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
		return menu;
	}

	static MenuItem itemOf(Menu menu, int groupId) {
		for(int i = 0; i < menu.size(); i++) {
			if(menu.getItem(i).getGroupId() == groupId) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no item in group " + groupId);
	}

	@Test
	public void sharingAPhotoHandsOnAUriThatReadsTheAsset() throws Exception {
		Gallery95002 gallery = Gallery95002Test.openGallery();
		gallery.onContextItemSelected(itemOf(contextMenuOf(gallery, 1), Menu.FIRST + 2));

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(PROVIDER + SECOND_PHOTO, stream.toString());
		try(InputStream asset = gallery.getAssets().open(SECOND_PHOTO);
				InputStream shared = gallery.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
		}

		try {
			gallery.getContentResolver().openInputStream(Uri.parse(PROVIDER + "Gallery95002/gallery_0/missing.jpg"));
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
