package com.velteren.hipster.style.wallpapers.hd1;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * ViewPager that handles touches itself, instead of paging normally, while the current image view
 * is tagged under PAGER_TAG.
 */
public class PhotoViewPager extends ViewPager
{
    /** ID used for the image view tag. */
    private static final int PAGER_TAG = R.id.pager_tag;
    
	private PhotoImagePagerInterface pagerInterface = null; // Used so the viewer can determine whether the image view is zoomed.
	/**
	 * Only clearCurrentImageView resets this cache. Until then getCurrentImageView keeps returning
	 * the view found first.
	 */
	private WeakReference<PhotoPagerImageView> currentImageView = null;

	private float downX;
    private int downScrollX;
    private Direction direction;

	public PhotoViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		pagerInterface = new PhotoImagePagerInterface(this);
	}
	
	@Override
	public final void endFakeDrag()
    {
		super.endFakeDrag();
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean onInterceptTouchEvent = false;
		
		// A null event goes straight to the superclass, skipping the tag check.
		if (ev == null)
		{
			onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
		}
		else
		{
			if (!isCurrentImageTagged())
			{
				if (mFakeDragging)
				{
					super.endFakeDrag();
				}
                
				// Call the superclass to allow the normal scrolling/dragging
				// events, ignoring an array out of bounds error thrown by it.
				try
				{
					// An ArrayIndexOutOfBoundsException from the superclass leaves the result
					// false.
					onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
				}
			}
			else
			{
				// The current image is tagged, so handle the touch events
				// here instead of the normal scrolling.
				final int action = ev.getAction();
				switch (action & MotionEvent.ACTION_MASK) 
				{
		            case MotionEvent.ACTION_DOWN:
		            {
		                // Remember where the motion event started
		                downX = ev.getX();                
		                downScrollX = getScrollX();
		                break;
		            }
		            
		            case MotionEvent.ACTION_MOVE:
				    {
				    	// Scroll to follow the motion event
			            float x = ev.getX();

		                if (mFakeDragging)
		                {
			                // Are we at the end and are paging?
			                if (((direction == Direction.TO_PREVIOUS) && (x < downX)) ||
			                    ((direction == Direction.TO_NEXT) && (x > downX)))
			                {
			                    super.endFakeDrag();
			                    PhotoPagerImageView currentImageView = getCurrentImageView();
			                    tagImageView(currentImageView, true);
			                }
		                	else
			                {
			                	// Drag the pager by hand to follow the motion.
				            	float xDiff = (x - downX);
				                // Example: with downScrollX 1000, downX 200 and x 150, the target
				                // is 1050, so the pager follows the finger.
				                float targetScrollX = downScrollX - xDiff;
				                float deltaX = getScrollX() - targetScrollX;
		                		
					        	{
					                if (!mFakeDragging) 
					                {
					                    throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
					                }

					                mLastMotionX += deltaX;
					        		
					                float oldScrollX = getScrollX();
					        	    float scrollX = oldScrollX - deltaX;

					        	    final int width = super.getClientWidth();

					        	    float leftBound = width * mFirstOffset;
					        	    float rightBound = width * mLastOffset;

					        	    final ViewPager.ItemInfo firstItem = mItems.get(0);
					        	    final ViewPager.ItemInfo lastItem = mItems.get(mItems.size() - 1);
					        	    if (firstItem.position != 0)
					        	    {
					        	        leftBound = firstItem.offset * width;
					        	    }
					        	    
					        	    if (lastItem.position != mAdapter.getCount() - 1) 
					        	    {
					        	        rightBound = lastItem.offset * width;
					        	    }

					        	    // Clamped so that a hand drag cannot scroll past the bounds
					        	    // computed above.
					        	    if (scrollX < leftBound) 
					        	    {
					        	        scrollX = leftBound;
					        	    } 
					        	    else if (scrollX > rightBound) 
					        	    {
					        	        scrollX = rightBound;
					        	    }

					        	    // Don't lose the rounded component
					        	    mLastMotionX += scrollX - (int) scrollX;
					        	    scrollTo((int) scrollX, getScrollY());
					        	    super.pageScrolled((int) scrollX);

					        	    long time = SystemClock.uptimeMillis();
					        	    
					        	    MotionEvent moveEvent = MotionEvent.obtain(mFakeDragBeginTime, time, MotionEvent.ACTION_MOVE, mLastMotionX, 0, 0);
					        	    
					                mVelocityTracker.addMovement(moveEvent);
					                moveEvent.recycle();
					        	}
		                		
		                	}
				        }
				        break;
				    }
		            
		            case MotionEvent.ACTION_UP:
		            {
		            	if (mFakeDragging)
		            	{
		            		super.endFakeDrag();
		            	}

	                    break;
	                }
		        }
				
				// The tagged path always returns false, so these events are never intercepted from
				// the child.
				return false;
			}
		}
		
		return onInterceptTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean onTouchEvent = false;
		// While the current view is tagged, nothing is handled here and false is returned.
		if (!isCurrentImageTagged())
		{
			if (mFakeDragging)
			{
				super.endFakeDrag();
			}
			onTouchEvent = super.onTouchEvent(ev);
		}

		return onTouchEvent;
	}
	
	public final void goToPrevious()
	{
		setDirection(Direction.TO_PREVIOUS);
	}

	public final void goToNext()
	{
		setDirection(Direction.TO_NEXT);
	}
	
    private void setDirection(Direction d)
    {
    	// Must be set before beginFakeDragIfIdle(), because the ACTION_MOVE branch compares against it.
    	direction = d;
    	beginFakeDragIfIdle();
    }
    
	public PhotoPagerImageView getCurrentImageView()
	{
		if (currentImageView == null)
		{
			// The cast requires the adapter to return PhotoViewerFragment items.
			PhotoViewerFragment currentFragment = (PhotoViewerFragment) getAdapter().instantiateItem(this, getCurrentItem());
			PhotoPagerImageView currentImageView = currentFragment.getImageView();
			// If the fragment has no view yet, nothing is cached and the next call tries again.
			if (currentImageView != null)
			{
				this.currentImageView = new WeakReference<PhotoPagerImageView>(currentImageView);
				currentImageView.setInterface(pagerInterface); // Required to determine the state of the imageview in the fragment (i.e. zoomed or not).
			}
		}
		
		return (currentImageView != null) ? currentImageView.get() : null;
	}
	
	public final void clearCurrentImageView()
	{
		currentImageView = null;
	}
	
	/*
	 * Tag the ImageView; while it is tagged the pager handles the touch events itself.
	 */
    public final void tagImageView(ImageView imageView, boolean tag)
    {
		// Stored under the PAGER_TAG key, apart from the unkeyed tag the fragment uses for the
		// filename.
		imageView.setTag(PAGER_TAG, Boolean.valueOf(tag));
		
		// Allow dragging whatever the state of the image view.
		if (!tag)
		{
			if (mFakeDragging)
			{
				super.endFakeDrag();
			}
		}
    }
	
	private boolean isCurrentImageTagged()
	{
		Object tag = null;

		PhotoPagerImageView currentImageView = getCurrentImageView();
		if (currentImageView != null)
		{
			tag = currentImageView.getTag(PAGER_TAG);
		}

		// No current view, no tag, or a non-Boolean tag all count as untagged.
		return (tag instanceof Boolean) ? (Boolean) tag : false;
	}
	
    enum Direction
    {
    	TO_PREVIOUS,
    	TO_NEXT
    }
}
