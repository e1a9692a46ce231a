/*
 * Text view that reports itself focused at all times and passes only focus gains, never losses, on
 * to TextView.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// Always report focus so the text keeps scrolling.
	@Override
	public boolean isFocused()
	{
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		// A loss of focus is dropped, so TextView only ever handles gains.
		if (focused)
		{
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		// Window focus follows the same rule: only gains reach TextView.
		if (focused)
		{
			super.onWindowFocusChanged(focused);
		}
	}
}
