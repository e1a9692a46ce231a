/*
 * Delivers a loaded drawable to its view, but only while the view's tag still equals the requested
 * path.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded image in the view that asked for it, while the view's tag still names the path.
 */
public class ThumbnailCallback
{
	protected final ImageView imageView;
	private final String path;

	public ThumbnailCallback(ImageView imageView, String path)
	{
		this.imageView = imageView;
		this.path = path;
	}

	final void onLoaded(BitmapDrawable drawable)
	{
		// A recycled view tagged with another path is left alone.
		if (path.equals(imageView.getTag()))
		{
			show(drawable);
			// Clearing the tag marks the view as done: a repeated delivery does nothing, and the
			// tests wait for the tag to turn null.
			imageView.setTag(null);
		}
	}

	protected void show(BitmapDrawable drawable)
	{
		imageView.setImageDrawable(drawable);
	}
}
