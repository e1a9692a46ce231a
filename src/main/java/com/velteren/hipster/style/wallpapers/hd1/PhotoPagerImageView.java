/*
 * Image view that ties touch zooming to a pager through a PhotoImagePagerInterface held only by a
 * weak reference. Drag and paging requests from the base class go to the interface's viewPager.
 * Each scale change reports zoomed in or out to the interface. If the interface is gone or its
 * viewPager is null, the forwards do nothing and requestPagerDrag returns false.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

public class PhotoPagerImageView extends ImageViewTouch
{
	/**
	 * Weak, so this view does not keep the interface alive; it stays null until setInterface
	 * receives a non-null value.
	 */
	private WeakReference<PhotoImagePagerInterface> pagerInterfaceRef = null;

	public PhotoPagerImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
    @Override
    protected final boolean requestPagerDrag()
    {
        PhotoImagePagerInterface pagerInterface = getPhotoImagePagerInterface();
    	return (pagerInterface != null && pagerInterface.viewPager != null) ? pagerInterface.viewPager.beginFakeDrag() : false;
    }
    
    @Override
    protected final void pageToPrevious()
    {
        PhotoImagePagerInterface pagerInterface = getPhotoImagePagerInterface();
    	if (pagerInterface != null && pagerInterface.viewPager != null)
    	{
    		pagerInterface.viewPager.goToPrevious();
    	}
    }
    
    @Override
    protected final void pageToNext()
    {
        PhotoImagePagerInterface pagerInterface = getPhotoImagePagerInterface();
    	if (pagerInterface != null && pagerInterface.viewPager != null)
    	{
    		pagerInterface.viewPager.goToNext();
    	}
    }
    
	@Override
	protected final void onScaleChanged(float scale)
	{
		super.onScaleChanged(scale);
		
		if (isZoomedIn())
		{
	        PhotoImagePagerInterface pagerInterface = getPhotoImagePagerInterface();
	        if (pagerInterface != null)
	        {
	        	pagerInterface.onZoomedIn();
	        }
		}
		else
		{
	        PhotoImagePagerInterface pagerInterface = getPhotoImagePagerInterface();
	        if (pagerInterface != null)
	        {
	        	pagerInterface.onZoomedOut();
	        }
		}
	}
	
	private boolean isZoomedIn()
	{
		// Strictly greater than 1.0, so a scale of exactly 1.0 counts as zoomed out.
		return currentScale > 1.0f;
	}

	/**
	 * Links this view to the interface and reports the current zoom state at once, so the
	 * interface starts in sync without waiting for a scale change; passing null only drops the old
	 * link.
	 */
	public void setInterface(PhotoImagePagerInterface pi)
	{
		pagerInterfaceRef = null;
		
		if (pi != null)
		{
			pagerInterfaceRef = new WeakReference<PhotoImagePagerInterface>(pi);
			
			pi.setImageView(this);
			
			if (isZoomedIn())
			{
				pi.onZoomedIn();
			}
			else
			{
				pi.onZoomedOut();
			}
		}
	}
	
	private PhotoImagePagerInterface getPhotoImagePagerInterface()
	{
		return (pagerInterfaceRef != null) ? pagerInterfaceRef.get() : null;
	}
}
