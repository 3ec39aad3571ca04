/*
 * Shows a grid of photos bundled as assets, opens a detail screen when one is tapped, and offers a
 * long-press menu to set a photo as wallpaper or share it. onCreate sizes the grid from the
 * display, and PhotoAdapter binds thumbnails through an image cache while each holder sends taps
 * back through ItemClickListener and builds the context menu. The wallpaper action passes a
 * storage permission check, then setAsWallpaper either hands off to showSetPictureChooser or
 * streams the asset into WallpaperManager. The chooser path copies the asset to public picture
 * storage, registers it in MediaStore and launches a "set as" chooser. wallpaperPending is shared
 * with the registered WallpaperSetReceiver so that a success toast follows only changes this
 * screen started.
 */
package com.garvalio.werewolf.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery95002 extends AndromoActivity implements ItemClickListener {
	/**
	 * Computed once when the class loads, and also read by the static PhotoViewHolder to decide
	 * whether long-press gets a menu and whether that menu has a wallpaper item.
	 */
	private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
	private static boolean shareEnabled = true;
	private static MaterialThemeHelper themeHelper = new MaterialThemeHelper();

	/**
	 * -1 means not read yet; onCreate loads the accent color from settings only while the field
	 * still holds -1.
	 */
	int accentColor = -1;

	private int savedPosition = -1;


	/**
	 * Set to true after applying a wallpaper so we know to display the Toast message when
	 * the device's wallpaper has changed.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Listens for wallpaper change events and shows a Toast message when one was initiated by this app.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	/* Below code related to grid display */
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/** Required for interaction with the ActivityCompat.OnRequestPermissionsResultCallback interface */
	int permissionRequestCode;
	/** Last requested position */
	private int pendingPosition;


	/**
	 * Both stay 0 until onCreate measures the display; the adapter receives the final thumbnail
	 * size.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;

	/**
	 * onCreate's switch maps 1 to a GridLayoutManager plus spacing decoration, and 0 or any other
	 * value to a single-column LinearLayoutManager.
	 */
	private int layoutType = 1; // Always grid

	/**
	 * Starts Gallery95002_Content activity
	 * @param position the index of the tapped photo
	 */
	@Override
	public final void onItemClick(int position) {
		// The detail activity is resolved by name at run time; if the class cannot be loaded, the
		// tap does nothing.
		try {
			Class<?> galleryContentClass = Class.forName("com.garvalio.werewolf.wallpapers.Gallery95002_Content");
			Intent galleryContentIntent = new Intent(this, galleryContentClass);
			// With CLEAR_TOP, an existing detail instance in the task is brought forward and
			// anything above it is removed, instead of stacking another copy.
			galleryContentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			galleryContentIntent.putExtra("index_position", position);
			ActivityLauncher.launch(this, galleryContentIntent);
		} catch (ClassNotFoundException e) {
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
		return "Photo Index";
	}


	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int position = item.getItemId();

		// The item id carries the adapter position set in onCreateContextMenu. getAdapterPosition
		// yields NO_POSITION when the holder is no longer bound, so such items go to the
		// superclass.
		if(position != RecyclerView.NO_POSITION) {
			// Group ids match the ones added in onCreateContextMenu: Menu.FIRST sets a wallpaper
			// and Menu.FIRST + 2 shares. Menu.FIRST + 1 is consumed with no action, and any other
			// group is left to the superclass.
			switch (item.getGroupId()) {
				case Menu.FIRST:
					if(wallpaperEnabled) {
						// The result arrives later in onRequestPermissionsResult, which acts only
						// on code 2 and reads the photo from pendingPosition, so both must be set
						// before requesting.
						permissionRequestCode = 2;
						pendingPosition = position;
						if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							// After an earlier denial, the dialog explains the request first; only
							// OK asks again, and Cancel leaves the wallpaper unset.
							if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String rationale = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery95002.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
									}
								};
								AlertDialog permissionPrompt = new AlertDialog.Builder(this)
										.setMessage(rationale)
										.setPositiveButton(android.R.string.ok, rationaleListener)
										.setNegativeButton(android.R.string.cancel, rationaleListener)
										.create();
								permissionPrompt.show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
							}
						} else {
							// Permission is already held, so the wallpaper is applied at once
							// without a round trip.
							setAsWallpaper(position);
						}
					}
					break;
				case Menu.FIRST + 1:
					break;
				case Menu.FIRST + 2:
					if(shareEnabled) {
						Intent shareIntent = null;
						if(shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String assetPath = getAssetPath(position);
							if(assetPath != "") {
								// The stream URI is the provider authority followed by the asset
								// path, e.g. an entry p1.jpg gives
								// .../FileAssetProvider/Gallery95002/gallery_0/p1.jpg.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garvalio.werewolf.wallpapers.provider"
										+ ".FileAssetProvider/" + assetPath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}
						// The intent is left null when no asset path was built, so nothing is
						// started.
						if(shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			// Returning true tells the framework the item was handled here.
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dynamic receiver ensures the toast fires if this activity still exists when
		// setting the wallpaper.
		IntentFilter filterWallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered in onCreate and unregistered in onDestroy; this pairing must stay matched,
		// because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(wallpaperReceiver, filterWallpaperChanged);

		if(accentColor == -1) {
			accentColor = SettingsReader.readAccentColor(this);
		}

		setToolbarTitle(R.string.Gallery95002_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display 	= ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The first guess is a third of the shorter side. For a 1920x1080 display that is
			// min(640, 360) = 360.
			thumbnailSize = Math.min(Math.round(display.getWidth() / 3), Math.round(display.getHeight() / 3));

			// Columns are rounded up so the whole width is covered: 1920 / 360 is 5 in integer
			// math but 5.33 as a double, so the count becomes 6.
			columnCount = display.getWidth() / thumbnailSize;
			if(columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount++;
			}
			// The size is then shrunk to fit the columns exactly, 1920 / 6 = 320; a 1080-wide
			// portrait display gives 3 columns of 360.
			thumbnailSize = display.getWidth() / columnCount;

			// The adapter's contents do not change the RecyclerView's own size, which lets it skip
			// relayout of itself when items change.
			recyclerView.setHasFixedSize(true);

			switch(layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);

			// The activity is passed as the click listener, so grid taps come back through
			// onItemClick.
			adapter = new PhotoAdapter(this, thumbnailSize, this);
			if(layoutType == 1) {
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
			}
			recyclerView.setAdapter(adapter);
		}

		// onDelayedAdLoad repeats this same call into the same container.
		final LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		final LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		return super.onOptionsItemSelected(aItem);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 is the only request this class makes; other codes belong to the superclass.
		if(requestCode != 2) {
			// Pass to Compat class in case it's one of its requests instead.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Uses the position saved before the request, since the callback carries no photo
			// index.
			setAsWallpaper(pendingPosition);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	private String getAssetPath(final int position) {
		// The position comes from the adapter, which counts entries in photo_index_files, but it
		// indexes photo_files here; the two arrays must keep the same order and length, or a wrong
		// file or ArrayIndexOutOfBoundsException results.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery95002_photo_files);
		String assetPath = "";

		// Trust, but verify
		if (photoFiles[position] != "") {
			// An entry p1.jpg becomes the asset path Gallery95002/gallery_0/p1.jpg, the same
			// folder the adapter loads thumbnails from.
			assetPath = "Gallery95002/gallery_0/" + photoFiles[position];
		}

		return assetPath;
	}

	/**
	 * Sets the wallpaper.
	 */
	private void setAsWallpaper(final int position) {
		if(wallpaperEnabled) {
			// When either condition holds, the export-and-chooser path is used and the direct
			// stream below is skipped.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallbackHelper.prefersChooser()) {
				showSetPictureChooser(position);
				return;
			}

			final String assetPath = getAssetPath(position);
			if(assetPath != "") {
				try {
					// The flag is raised before setStream so the change broadcast finds it set,
					// and it is cleared on failure so a later unrelated change shows no success
					// toast.
					wallpaperPending = true;
					InputStream inputStream = getResources().getAssets().open(assetPath);
					WallpaperManager.getInstance(this).setStream(inputStream);

					// Two events are logged: one labelled with the asset path and one without a
					// label.
					AnalyticsTracker.logEvent("Photo", "Set as wallpaper", assetPath);
					AnalyticsTracker.logEvent("Photo", "Set as wallpaper");
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Bring up the "Set As..." picture chooser, with the image at
	 * position selected by default.
	 */
	private void showSetPictureChooser(final int position) {
		if (wallpaperEnabled) {
			String assetPath = getAssetPath(position);

			if (assetPath != "") {
				// The chooser cannot take an asset, so the photo is first copied to a real file,
				// then given a MediaStore content URI that receiving apps can read under the
				// granted permissions.
				Uri fileUri = exportImage(position, wallpaperEnabled);
				Uri insertedUri = insertImageIntoMediaStore(this, new File(fileUri.getPath()));

				if (insertedUri != null) {
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(insertedUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent intent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chosen app run in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					AnalyticsTracker.logEvent("Photo", "Set picture as", assetPath);
					AnalyticsTracker.logEvent("Photo", "Set picture as");

					// When no app can take ACTION_ATTACH_DATA, the helper's fallback is shown if
					// there is one; otherwise the asset is streamed into WallpaperManager as in
					// setAsWallpaper.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						if(WallpaperFallbackHelper.hasFallback()) {
							WallpaperFallbackHelper.showFallback(this);
						} else try {
							// fall back to the old system
							if(assetPath != "") {
								try {
									wallpaperPending = true;
									InputStream inputStream = getResources().getAssets().open(assetPath);
									WallpaperManager.getInstance(this).setStream(inputStream);

									AnalyticsTracker.logEvent("Photo", "Set as wallpaper", assetPath);
									AnalyticsTracker.logEvent("Photo", "Set as wallpaper");
								} catch (IOException e) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch(NullPointerException e) {
							// The filename wasn't found.
						}
					}
				}
			}
		}
	}

	// Adapter for photo grid view.
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		/**
		 * Taken from ImageCache.getInstance with the adapter's context.
		 */
		private ImageCache imageCache = null;
		/** Specify the list of items used to populate this adapter. */
		int photoIndexArrayId = R.array.Gallery95002_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoFiles;
		private ItemClickListener clickListener;
		private int thumbnailSize;

		public PhotoAdapter(final Context context, final int desiredThumbnailSize, ItemClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			// The list is read once here; its length fixes getItemCount for the adapter's
			// lifetime.
			photoFiles = resources.getStringArray(photoIndexArrayId);

			thumbnailSize = desiredThumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder viewholder = (PhotoViewHolder) holder;
			String filename;
			if (viewholder != null && viewholder.thumbnail != null) {
				// Thumbnail paths use the index-file entry under the same asset folder as
				// getAssetPath.
				filename = "Gallery95002/gallery_0/" + photoFiles[position];

				ImageLoadRequest request = new ImageLoadRequest(viewholder.thumbnail, filename);
				// The tag records which file this view is waiting for. On a cache hit the drawable
				// is set at once and the tag is cleared because the image is already in place.
				viewholder.thumbnail.setTag(filename);
				BitmapDrawable cachedDrawable = imageCache.getDrawable(filename, request);
				if (cachedDrawable != null) {
					viewholder.thumbnail.setImageDrawable(cachedDrawable);
					viewholder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView attaches item views itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}

		// ViewHolder for photo grid items
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public PhotoViewHolder(final View itemView, int thumbnailSize, ItemClickListener clickListener) {
				super(itemView);

				this.clickListener = clickListener;
				itemView.setOnClickListener(this);

				// With both actions disabled no listener is attached, so long-press shows no menu.
				if(wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if(thumbnail != null) {
					// Every thumbnail is a square of the size computed in onCreate, so the columns
					// tile the screen width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View view) {
				// getAdapterPosition gives NO_POSITION while the holder is not bound.
				if (clickListener != null)
					clickListener.onItemClick(getAdapterPosition());
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
				// The position is stored as the item id of each entry, and the group id names the
				// action, so onContextItemSelected can recover both.
				final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if(wallpaperEnabled) {
					menu.add(Menu.FIRST, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if(shareEnabled) {
					menu.add(Menu.FIRST + 2, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * An inner class so it can read and clear the enclosing activity's wallpaperPending. Any
	 * wallpaper change while the flag is set shows one toast and clears it.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Exports (copies) the image to local storage (i.e. SD card) for the given position. The file
	 * name depends on whether it's for setting wallpaper (forWallpaper true)
	 * @return the Uri for the exported image
	 */
	private Uri exportImage(final int position, boolean forWallpaper) {
		Uri exportUri = null;
		Uri assetUri;
		File destination = null;
		File directory;
		String fileName;
		String fileExtension;
		String assetPath = getAssetPath(position);


		if(assetPath != "" && (assetUri = Uri.parse(assetPath)) != null) {
			fileName = assetUri.getLastPathSegment();
			// The extension keeps its dot, so p1.jpg gives .jpg. The asset name must contain a
			// dot, because lastIndexOf returns -1 otherwise and substring(-1) throws
			// StringIndexOutOfBoundsException.
			fileExtension = fileName.substring(fileName.lastIndexOf("."));

			// The chooser path passes wallpaperEnabled, which is true whenever that path runs, so
			// exports from it are named wallpaper plus the original extension.
			if(forWallpaper) {
				// Keep the original extension but name the file "wallpaper"
				if(fileName != null && !"".equals(fileName)) {
					fileExtension = fileName.substring(fileName.lastIndexOf("."));
					fileName = "wallpaper";
				} else {
					fileName = "wallpaper";
					fileExtension = ".jpg"; // Hope for the best!
				}
			} else {
				if(fileName == null || "".equals(fileName)) {
					fileName = "image";
					fileExtension = ".jpg";
				}
			}

			// Since it's a file (rather than content from a content provider), the external storage
			// access permission is needed.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// Files go into a named subfolder of the public Pictures directory, a location
				// other apps and the media scanner can reach.
				directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Werewolf Wallpapers");
			} else {
				directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Werewolf Wallpapers");
			}

			if (!directory.exists()) {
				directory.mkdirs();
			}

			String exportFilePath = directory.getAbsolutePath();
			if(exportFilePath != null) {
				exportFilePath = uniqueFilePath(exportFilePath, fileName, fileExtension);
			}

			if(exportFilePath != null) {
				exportUri = Uri.parse(exportFilePath);
				if(exportUri != null) {
					destination = new File(exportUri.getPath());
				}
			}

			if(destination != null) {
				try {
					// openFd works only for assets stored uncompressed; for a compressed asset it
					// throws FileNotFoundException, an IOException, which the catch below handles.
					copyAssetToFile(getResources().getAssets().openFd(assetPath), destination);
					// Tell the system to update its media database
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
				} catch (IOException e) {
					// Can't copy the file, for some reason. The partial copy is dropped, so
					// insertImageIntoMediaStore finds no file and no chooser offers it.
					e.printStackTrace();
					destination.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}

		return exportUri;
	}

	private static Uri insertImageIntoMediaStore(Context context, File file) {
		// Looks up an existing MediaStore row by its DATA path first. Reusing the row avoids a
		// second entry when the same file is exported again.
		String path = file.getAbsolutePath();

		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[] { path }, null);

		if (c != null && c.moveToFirst()) {
			// For a row with id 42 the result is EXTERNAL_CONTENT_URI with /42 appended. The
			// cursor is closed on this path and on the one below.
			int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
			c.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (c != null) {
			c.close();
		}

		// A new row is inserted only for a file that exists; when it is missing, null tells the
		// caller not to launch the chooser.
		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATA, path);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}

	/**
	 * Counting starts at 1 and the number goes between the base name and the extension: image.jpg,
	 * then image1.jpg, image2.jpg and so on.
	 */
	private static String uniqueFilePath(String directory, final String basename, final String extension) {
		int suffix = 0;

		String fileName = basename + extension;
		File file = new File(directory, fileName);

		while(file.exists()) {
			fileName = basename + (++suffix) + extension;
			file = new File(directory, fileName);
		}

		return "file://" + directory + File.separator + fileName;
	}

	private static void copyAssetToFile(AssetFileDescriptor assetFile, File destination) throws IOException {
		BufferedInputStream inputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(assetFile.createInputStream());
			bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destination));
			int count = -1;
			while((count = inputStream.read(buffer)) != -1) {
				bufferedOutputStream.write(buffer, 0, count);
			}
		} catch(IOException e) {
			e.printStackTrace();
			// The exception is logged and rethrown so exportImage can delete the partial file and
			// show its toast.
			throw e;
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
				// Closing the buffered output flushes its remaining bytes, so the destination is
				// complete only after this close.
				if(bufferedOutputStream != null) {
					bufferedOutputStream.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
}
