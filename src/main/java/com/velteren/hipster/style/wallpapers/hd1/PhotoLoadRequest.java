/*
 * Callback for full-size photos: instead of the plain drawable, it hands the bitmap to
 * setImageBitmapReset, so each new photo starts at scale 1.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.graphics.drawable.BitmapDrawable;

/**
 * Shows a loaded photo in the viewer's image view, resetting its zoom.
 */
public class PhotoLoadRequest extends ThumbnailCallback
{
	public PhotoLoadRequest(PhotoPagerImageView imageView, String path)
	{
		super(imageView, path);
	}

	@Override
	protected void show(BitmapDrawable drawable)
	{
		((PhotoPagerImageView) imageView).setImageBitmapReset(drawable.getBitmap());
	}
}
