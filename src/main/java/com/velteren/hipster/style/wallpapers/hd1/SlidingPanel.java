package com.velteren.hipster.style.wallpapers.hd1;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Panel that slides up into view and down out of it, pinned to the bottom of a RelativeLayout
 * parent.
 */
public class SlidingPanel extends LinearLayout
{
	private int animationDuration = 300; // Default, replaced by the layout attribute.
	private boolean isOpen = false; // Default not open.	
	private Animation slideAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// The animationDuration attribute gives the duration in milliseconds, defaulting to 300.
		animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		a.recycle();

		slideAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
    
	// bVisible - What is the target state of the display.
	// bAnimate - Should we animate display.
	public final void setPanelVisible(boolean bVisible, boolean bAnimate)
	{
		// If required to change the visibility.
		if (bVisible != isOpen)
		{								
			Rect vis = new Rect();
			// getLocalVisibleRect returns true when any part of the view is on screen, not only
			// when all of it is.
			boolean bOnScreen = getLocalVisibleRect(vis);
			
			TranslateAnimation translateAnimation = null;
	    	AnimationSet animSet = new AnimationSet(true);

			// Set-up flag.
			isOpen = bVisible;
			
			// Set the new position and make visible.
			if (isOpen)
			{
	    		// Make the view which holds the text visible.
				RelativeLayout.LayoutParams relLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// This requires a RelativeLayout parent. The layout params are replaced on every
				// open.
				relLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(relLayout);

	    		setVisibility(View.VISIBLE);
				
	    		if (bAnimate)
	    		{
					// Slide up animation.
					translateAnimation = new TranslateAnimation(0, 0, getHeight(), 0);
	    		}
			}
			else // !bVisible
			{
				// If animation required and the panel is visible.
				if (bAnimate && bOnScreen)
	    			{
						// Slide down animation.
						translateAnimation = new TranslateAnimation(0, 0, 0, getHeight());
						
						// GONE is set only when the slide ends, so the panel stays drawn while it
						// moves down.
						translateAnimation.setAnimationListener(animationListener);
						// The fade animation is added only when closing.
						animSet.addAnimation(slideAnimation);
	    			}
				else
					{
						// Without an animation nothing would set GONE later, so it is set here.
						setVisibility(View.GONE);
					}
			}
				
			// Only if we are animating.
			if (bAnimate && translateAnimation != null)
    			{
					// Start animation.
					animSet.addAnimation(translateAnimation);
	        	    animSet.setDuration(animationDuration);
	        	    animSet.setInterpolator(new AccelerateInterpolator(1.0f));
	        	    this.startAnimation(animSet);
    			}
		}
	}
	
	
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{
		@Override
		public final void onAnimationEnd(Animation s)
		{
			// A show that came while the panel slid down has opened it again.
			if (!isOpen)
			{
				setVisibility(GONE);
			}
		}
		
		@Override
		public final void onAnimationRepeat(Animation s)
		{
		}
		
		@Override
		public final void onAnimationStart(Animation s)
		{
		}
	};
	
	/**
	 * openState is written after the base state, and reading must follow the same order.
	 */
	static class SavedState extends BaseSavedState
	{
		int openState;

		private SavedState(Parcel in)
		{
			super(in);
			openState = in.readInt();
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeInt(openState);
		}
	}
}
