/*
 * Exercises the long-press menu of the gallery's tiles under Robolectric. Each test builds the
 * menu a tile would show, finds an item by its group, and calls onContextItemSelected or
 * onRequestPermissionsResult directly. With storage permission granted, the wallpaper item copies
 * the photo into the pictures folder and starts a "Set as" chooser for a MediaStore URI; without
 * it, the item asks for the permission, after a rationale dialog where due, and goes on only on a
 * grant. When no activity can take the chooser, the photo is set through WallpaperManager and its
 * change toasts once. The share item hands out a FileAssetProvider URI.
 */
package com.garvalio.werewolf.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoContextMenuTest {
	/**
	 * FileAssetProvider's authority; the asset path follows the last slash.
	 */
	private static final String PROVIDER = "content://com.garvalio.werewolf.wallpapers.provider.FileAssetProvider/";
	/**
	 * The photo at position 1, the tile most tests press.
	 */
	private static final String SECOND_PHOTO = "Gallery95002/gallery_0/werewolf_green.jpg";

	/** The context menu that a long press on the tile at the position opens. */
	static ContextMenuBuilder contextMenuOf(Gallery95002 gallery, int position) {
		// ContextMenuBuilder is the framework's own menu class, so the tile's context-menu
		// listener fills it just as a real long press would.
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
		return menu;
	}

	static MenuItem itemOf(Menu menu, int groupId) {
		// Items are looked up by group because both carry the tile position as their id, so ids
		// alone cannot tell them apart.
		for(int i = 0; i < menu.size(); i++) {
			if(menu.getItem(i).getGroupId() == groupId) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no item in group " + groupId);
	}

	static byte[] assetBytes(Gallery95002 gallery, String path) throws Exception {
		try(InputStream asset = gallery.getAssets().open(path)) {
			return asset.readAllBytes();
		}
	}

	/** Checks the "Set as" chooser started for the photo, and its copy in the pictures folder. */
	static void assertSetAsStartedFor(Gallery95002 gallery, String photo, String copy) throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Werewolf Wallpapers");
		// Byte equality shows the copy is the asset unchanged, not a re-encoded bitmap.
		assertArrayEquals(assetBytes(gallery, photo), Files.readAllBytes(new File(folder, copy).toPath()));
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// The trailing row id is stripped, so whichever image row MediaStore assigned passes.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), setAs.getData().toString().replaceFirst("/\\d+$", ""));
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		// The mask keeps only the two grant bits, so other flags on the intent do not matter.
		assertEquals(grants, setAs.getFlags() & grants);
	}

	@Test
	public void longPressingATileOffersWallpaperAndShareForItsPosition() throws Exception {
		ContextMenuBuilder menu = contextMenuOf(Gallery95002Test.openGallery(), 2);
		assertEquals("Photo", menu.getHeaderTitle());
		assertEquals(2, menu.size());
		assertEquals("Set as wallpaper", itemOf(menu, Menu.FIRST).getTitle());
		// The item id carries the tile position, which is how the handler knows which photo was
		// pressed.
		assertEquals(2, itemOf(menu, Menu.FIRST).getItemId());
		assertEquals("Share", itemOf(menu, Menu.FIRST + 2).getTitle());
		assertEquals(2, itemOf(menu, Menu.FIRST + 2).getItemId());
	}

	@Test
	public void aGrantedWallpaperItemCopiesThePhotoAndOffersSetAs() throws Exception {
		// The permission is granted before the gallery opens, so the item skips the request and
		// copies at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery95002 gallery = Gallery95002Test.openGallery();
		gallery.onContextItemSelected(itemOf(contextMenuOf(gallery, 1), Menu.FIRST));
		assertSetAsStartedFor(gallery, SECOND_PHOTO, "wallpaper.jpg");
		gallery.onContextItemSelected(itemOf(contextMenuOf(gallery, 1), Menu.FIRST));
		// The second copy does not overwrite the first: the name gains a 1 because wallpaper.jpg
		// already exists.
		assertSetAsStartedFor(gallery, SECOND_PHOTO, "wallpaper1.jpg");
	}

	@Test
	public void withoutThePermissionTheItemAsksAndOnlyAGrantFinishesThePhoto() throws Exception {
		Gallery95002 gallery = Gallery95002Test.openGallery();
		gallery.onContextItemSelected(itemOf(contextMenuOf(gallery, 1), Menu.FIRST));
		ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
		// The handler must answer with this same request code when it calls
		// onRequestPermissionsResult.
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// Cleared so the next check sees only activities started after the denial.
		shadowOf(gallery).clearNextStartedActivities();
		gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// A denial leaves the photo unset and starts no chooser.
		assertNull(shadowOf(gallery).getNextStartedActivity());

		// Where a rationale is due, its positive button asks.
		shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// Tile 3 is pressed this time, so the later grant must finish that photo, not tile 1's.
		gallery.onContextItemSelected(itemOf(contextMenuOf(gallery, 3), Menu.FIRST));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog delivers its button click through a handler message, so the looper must run
		// before the new request is seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(request, shadowOf(gallery).getLastRequestedPermission());
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		shadowOf(gallery).clearNextStartedActivities();

		// No copy was made after the denial, so the granted photo takes the first name,
		// wallpaper.jpg.
		gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertSetAsStartedFor(gallery, "Gallery95002/gallery_0/werewolf_amber.jpg", "wallpaper.jpg");
	}

	@Test
	public void withNoAppForTheChooserThePhotoIsSetDirectlyAndItsChangeToastsOnce() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery95002 gallery = Gallery95002Test.openGallery();
		// A change that the app did not start shows nothing.
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// With activity checks on, startActivity throws when no activity resolves the intent, so
		// the chooser fails and the asset goes straight to WallpaperManager.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		gallery.onContextItemSelected(itemOf(contextMenuOf(gallery, 1), Menu.FIRST));
		// A bitmap now stored for the system wallpaper shows the direct path ran with the decoded
		// asset.
		assertEquals(64, shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		// Two changes arrive, but only the first one after the app set the wallpaper shows a
		// toast.
		for(int i = 0; i < 2; i++) {
			gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingAPhotoHandsOnAUriThatReadsTheAsset() throws Exception {
		Gallery95002 gallery = Gallery95002Test.openGallery();
		// Group Menu.FIRST + 2 is the Share item, pressed here for tile 1.
		gallery.onContextItemSelected(itemOf(contextMenuOf(gallery, 1), Menu.FIRST + 2));

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI's path is the asset path itself, which FileAssetProvider opens after dropping
		// the leading slash.
		assertEquals(PROVIDER + SECOND_PHOTO, stream.toString());
		// Reading through the resolver goes through the provider's openAssetFile, so equal bytes
		// show the URI reaches the asset.
		try(InputStream shared = gallery.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(assetBytes(gallery, SECOND_PHOTO), shared.readAllBytes());
		}

		try {
			// The provider turns a missing asset's IOException into FileNotFoundException, which
			// openInputStream passes on.
			gallery.getContentResolver().openInputStream(Uri.parse(PROVIDER + "Gallery95002/gallery_0/missing.jpg"));
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
