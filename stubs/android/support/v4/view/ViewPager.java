/*
 * Stand-in for the support library's ViewPager as this app's build knew it. No served version has
 * the members PhotoViewPager uses (its fake-drag state under short names), so this small working
 * pager takes the r7 class's place: it shows the current page and its neighbours side by side,
 * pages with a swipe, and runs the fake drag that PhotoViewPager steers.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

public class ViewPager extends ViewGroup
{
	/** One page: its object, its position and its offset in page widths. */
	public static class b
	{
		public Object a;
		public int b;
		public float e;
	}

	public interface OnPageChangeListener
	{
		void onPageSelected(int position);
	}

	/** The adapter. */
	protected PagerAdapter b;
	/** The pages shown, in order of position. */
	protected ArrayList<b> a_4 = new ArrayList<b>();
	/** First and last offset the scroll may reach, in page widths. */
	protected float c;
	protected float d;
	/** A fake drag is under way. */
	protected boolean g;
	/** The fake drag's last x. */
	protected float e_3;
	/** The fake drag's start time. */
	protected long h;
	protected VelocityTracker f_3;

	private int currentItem;
	private boolean populated;
	private boolean inLayout;
	private boolean isBeingDragged;
	private float initialX;
	private float lastX;
	private float lastY;
	private final Scroller scroller;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int flingDistance;
	private OnPageChangeListener listener;

	public ViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
	}

	public void setAdapter(PagerAdapter adapter)
	{
		b = adapter;
		currentItem = 0;
		populated = false;
		requestLayout();
	}

	public PagerAdapter getAdapter()
	{
		return b;
	}

	public void setOnPageChangeListener(OnPageChangeListener l)
	{
		listener = l;
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(int item)
	{
		setCurrentItem(item, false);
	}

	public void setCurrentItem(int item, boolean smoothScroll)
	{
		if (b == null || b.getCount() == 0)
		{
			return;
		}
		item = Math.max(0, Math.min(b.getCount() - 1, item));
		boolean changed = item != currentItem;
		currentItem = item;
		if (populated)
		{
			populate();
		}
		int x = item * getClientWidth();
		scroller.abortAnimation();
		if (smoothScroll)
		{
			scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
			invalidate();
		}
		else
		{
			scrollTo(x, 0);
		}
		if (changed && listener != null)
		{
			listener.onPageSelected(item);
		}
	}

	protected int getClientWidth()
	{
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** Reports the scroll position x in page widths. */
	protected float a(int x)
	{
		int width = getClientWidth();
		return (width > 0) ? (float) x / width : currentItem;
	}

	/** Begins a fake drag; false while a touch drag runs or with no adapter. */
	public boolean e()
	{
		if (isBeingDragged || b == null)
		{
			return false;
		}
		g = true;
		scroller.abortAnimation();
		e_3 = 0;
		h = SystemClock.uptimeMillis();
		trackMovement(MotionEvent.obtain(h, h, MotionEvent.ACTION_DOWN, 0, 0, 0), true);
		return true;
	}

	/** Begins a fake drag when none runs. */
	public void c()
	{
		if (!g)
		{
			e();
		}
	}

	/** Ends the fake drag and settles on the page that the scroll and velocity point to. */
	public void d()
	{
		if (!g)
		{
			throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
		}
		g = false;
		settle(e_3);
	}

	private void trackMovement(MotionEvent ev, boolean restart)
	{
		if (f_3 == null)
		{
			f_3 = VelocityTracker.obtain();
		}
		if (restart)
		{
			f_3.clear();
		}
		f_3.addMovement(ev);
		if (restart)
		{
			ev.recycle();
		}
	}

	private void settle(float totalDelta)
	{
		f_3.computeCurrentVelocity(1000);
		float velocity = f_3.getXVelocity();
		float position = a(getScrollX());
		int page = (int) Math.floor(position);
		boolean fling = Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minimumVelocity;
		setCurrentItem(fling ? (velocity > 0 ? page : page + 1) : Math.round(position), true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				initialX = lastX = ev.getX();
				lastY = ev.getY();
				isBeingDragged = !scroller.isFinished();
				scroller.abortAnimation();
				trackMovement(MotionEvent.obtain(ev), true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - initialX);
				if (dx > touchSlop && dx > Math.abs(ev.getY() - lastY))
				{
					isBeingDragged = true;
					lastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isBeingDragged = false;
				break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (b == null || b.getCount() == 0)
		{
			return false;
		}
		trackMovement(ev, false);
		float x = ev.getX();
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				scroller.abortAnimation();
				initialX = lastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isBeingDragged && Math.abs(x - initialX) > touchSlop)
				{
					isBeingDragged = true;
				}
				if (isBeingDragged)
				{
					int width = getClientWidth();
					float scrollX = Math.max(c * width, Math.min(d * width, getScrollX() + lastX - x));
					scrollTo((int) scrollX, 0);
					lastX = x;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged)
				{
					isBeingDragged = false;
					settle(x - initialX);
				}
				break;
		}
		return true;
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/** Keeps the current page and its neighbours, made and dropped through the adapter. */
	private void populate()
	{
		populated = true;
		int count = b.getCount();
		c = 0;
		d = Math.max(0, count - 1);
		if (count == 0)
		{
			return;
		}
		b.startUpdate(this);
		ArrayList<b> pages = new ArrayList<b>();
		for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++)
		{
			b page = null;
			for (b shown : a_4)
			{
				if (shown.b == position)
				{
					page = shown;
				}
			}
			if (page == null)
			{
				page = new b();
				page.a = b.instantiateItem(this, position);
				page.b = position;
				page.e = position;
			}
			pages.add(page);
		}
		for (b shown : a_4)
		{
			if (!pages.contains(shown))
			{
				b.destroyItem(this, shown.b, shown.a);
			}
		}
		a_4 = pages;
		b.setPrimaryItem(this, currentItem, pages.get(currentItem - pages.get(0).b).a);
		b.finishUpdate(this);
	}

	@Override
	public void addView(View child, int index, LayoutParams params)
	{
		// Pages that the adapter adds while this pager measures are laid out in the same pass.
		if (inLayout)
		{
			addViewInLayout(child, index, params);
		}
		else
		{
			super.addView(child, index, params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		if (b != null && !populated)
		{
			inLayout = true;
			populate();
			inLayout = false;
		}
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getClientWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		scroller.abortAnimation();
		scrollTo(currentItem * getClientWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int bottom)
	{
		int width = getClientWidth();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			for (b page : a_4)
			{
				if (b.isViewFromObject(child, page.a))
				{
					int left = getPaddingLeft() + (int) (page.e * width);
					child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
				}
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putInt("position", currentItem);
		if (b != null)
		{
			state.putParcelable("adapter", b.saveState());
		}
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		Bundle bundle = (Bundle) state;
		bundle.setClassLoader(getClass().getClassLoader());
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		if (b != null)
		{
			b.restoreState(bundle.getParcelable("adapter"), getClass().getClassLoader());
			setCurrentItem(bundle.getInt("position"));
		}
	}
}
