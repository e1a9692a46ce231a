/*
 * Application-wide loader with one instance, one background thread and one memory cache keyed by
 * asset path. load returns a cached drawable at once; otherwise it returns null and queues a
 * decode. A successful decode is cached and passed to the callback's onLoaded on the main thread,
 * while a failed read ends silently. loadPhoto differs only in subsampling to the screen size.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails and photos from the assets. A cached image is returned at once; otherwise the
 * asset is decoded in the background, cached, and handed to the callback on the main thread.
 */
public final class PhotoLoader
{
	private static PhotoLoader instance = null;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread decodes one image at a time, in the order the requests came.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	// Sized in bytes: an eighth of the memory the VM may use.
	private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8))
	{
		@Override
		protected int sizeOf(String key, BitmapDrawable value)
		{
			return value.getBitmap().getByteCount();
		}
	};

	private PhotoLoader(Context context)
	{
		this.context = context;
	}

	public static synchronized PhotoLoader getInstance(Context context)
	{
		if (instance == null)
		{
			// The application context is kept, so the singleton holds no activity.
			instance = new PhotoLoader(context.getApplicationContext());
		}
		return instance;
	}

	public BitmapDrawable load(String assetPath, ThumbnailCallback callback)
	{
		return load(assetPath, callback, false);
	}

	/** Photos are decoded no larger than the screen. */
	public BitmapDrawable loadPhoto(String assetPath, PhotoLoadRequest request)
	{
		return load(assetPath, request, true);
	}

	private BitmapDrawable load(final String assetPath, final ThumbnailCallback callback, final boolean fitScreen)
	{
		BitmapDrawable cached = cache.get(assetPath);
		// On a hit no callback ever runs; the caller must show the returned drawable itself.
		if (cached == null)
		{
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					final BitmapDrawable drawable = decode(assetPath, fitScreen);
					if (drawable != null)
					{
						cache.put(assetPath, drawable);
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.onLoaded(drawable);
							}
						});
					}
				}
			});
		}
		return cached;
	}

	private BitmapDrawable decode(String assetPath, boolean fitScreen)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (fitScreen)
			{
				options.inJustDecodeBounds = true;
				// The bounds pass decodes no pixels but fills outWidth and outHeight; the asset is
				// opened a second time for the real decode.
				decodeStream(assetPath, options);
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				int screenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
				int photoSide = Math.max(options.outWidth, options.outHeight);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Halves until the longer side fits. Example: a 5000-pixel side on a 1920-pixel
				// screen gives 2500, then 1250, so inSampleSize ends at 4.
				while (photoSide / options.inSampleSize > screenSide)
				{
					options.inSampleSize *= 2;
				}
			}
			return new BitmapDrawable(context.getResources(), decodeStream(assetPath, options));
		}
		catch (IOException ioe)
		{
			return null;
		}
	}

	private Bitmap decodeStream(String assetPath, BitmapFactory.Options options) throws IOException
	{
		InputStream in = context.getAssets().open(assetPath);
		try
		{
			return BitmapFactory.decodeStream(in, null, options);
		}
		finally
		{
			in.close();
		}
	}
}
