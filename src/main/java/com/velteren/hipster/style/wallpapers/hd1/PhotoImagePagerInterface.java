/*
 * Relays the zoom changes of the image given to setImageView to the pager: tagImageView receives
 * that image with true on zoom in and false on zoom out. Until setImageView is called, the image
 * passed is null.
 */
package com.velteren.hipster.style.wallpapers.hd1;

/**
 * Links the pager's current image view to the pager: the image is tagged while zoomed in, so the
 * pager leaves its touches to it.
 */
public class PhotoImagePagerInterface
{
	public final PhotoViewPager viewPager;
	private PhotoPagerImageView image = null;

	public PhotoImagePagerInterface(PhotoViewPager viewPager)
	{
		this.viewPager = viewPager;
	}

	public void setImageView(PhotoPagerImageView image)
	{
		this.image = image;
	}

	public void onZoomedIn()
	{
		viewPager.tagImageView(image, true);
	}

	public void onZoomedOut()
	{
		viewPager.tagImageView(image, false);
	}
}
