package com.garvalio.werewolf.wallpapers;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes photos from the assets off the main thread and keeps them in memory, up to an eighth
 * of the heap.
 */
public final class ImageCache {
	private static ImageCache instance;

	private final AssetManager assets;
	private final Resources resources;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final LruCache<String, BitmapDrawable> drawables =
			new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String filename, BitmapDrawable drawable) {
					return drawable.getBitmap().getByteCount();
				}
			};

	private ImageCache(Context context) {
		assets = context.getAssets();
		resources = context.getResources();
	}

	public static synchronized ImageCache getInstance(Context context) {
		if(instance == null) {
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the cached drawable for the asset at once. Otherwise returns null and decodes the
	 * asset in the background, then caches it and hands it to the request on the main thread.
	 */
	public BitmapDrawable getDrawable(final String filename, final ImageLoadRequest request) {
		BitmapDrawable cachedDrawable = drawables.get(filename);
		if(cachedDrawable != null) {
			return cachedDrawable;
		}
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream inputStream = assets.open(filename);
					final BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(inputStream));
					inputStream.close();
					drawables.put(filename, drawable);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							request.onLoaded(drawable);
						}
					});
				} catch (IOException e) {
					// The view keeps its empty image.
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
