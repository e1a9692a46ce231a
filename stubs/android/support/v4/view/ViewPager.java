/*
 * Stand-in for the support library's ViewPager as this app's build knew it. Served versions keep
 * the fake-drag state that PhotoViewPager uses private, so this small working pager, which
 * leaves it protected, takes the r7 class's place: it shows the current page and its neighbours side by side,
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
	public static class ItemInfo
	{
		public Object object;
		public int position;
		public float offset;
	}

	public interface OnPageChangeListener
	{
		/**
		 * Only onPageSelected exists here; the support library's listener also has onPageScrolled
		 * and onPageScrollStateChanged, which this pager never reports.
		 */
		void onPageSelected(int position);
	}

	/** The adapter. */
	protected PagerAdapter mAdapter;
	/** The pages shown, in order of position. */
	protected ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	/** First and last offset the scroll may reach, in page widths. */
	protected float mFirstOffset;
	protected float mLastOffset;
	/** A fake drag is under way. */
	protected boolean mFakeDragging;
	/** The fake drag's last x. */
	protected float mLastMotionX;
	/** The fake drag's start time. */
	protected long mFakeDragBeginTime;
	protected VelocityTracker mVelocityTracker;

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

	/**
	 * Pages from an earlier adapter are neither destroyed nor removed here, whereas the support
	 * library's setAdapter destroys them through the old adapter.
	 */
	public void setAdapter(PagerAdapter adapter)
	{
		mAdapter = adapter;
		currentItem = 0;
		populated = false;
		requestLayout();
	}

	public PagerAdapter getAdapter()
	{
		return mAdapter;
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
		if (mAdapter == null || mAdapter.getCount() == 0)
		{
			return;
		}
		item = Math.max(0, Math.min(mAdapter.getCount() - 1, item));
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
			// Smooth scrolls always take 250 ms here; the support library works out the duration
			// from the distance and the velocity.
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
	protected float pageScrolled(int x)
	{
		int width = getClientWidth();
		return (width > 0) ? (float) x / width : currentItem;
	}

	/** Begins a fake drag; false while a touch drag runs or with no adapter. */
	public boolean beginFakeDrag()
	{
		// Returns false when there is no adapter; the support library's beginFakeDrag checks only
		// for a touch drag that is under way.
		if (isBeingDragged || mAdapter == null)
		{
			return false;
		}
		mFakeDragging = true;
		scroller.abortAnimation();
		mLastMotionX = 0;
		mFakeDragBeginTime = SystemClock.uptimeMillis();
		trackMovement(MotionEvent.obtain(mFakeDragBeginTime, mFakeDragBeginTime, MotionEvent.ACTION_DOWN, 0, 0, 0), true);
		return true;
	}

	/** Begins a fake drag when none runs. */
	public void beginFakeDragIfIdle()
	{
		if (!mFakeDragging)
		{
			beginFakeDrag();
		}
	}

	/** Ends the fake drag and settles on the page that the scroll and velocity point to. */
	public void endFakeDrag()
	{
		if (!mFakeDragging)
		{
			throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
		}
		mFakeDragging = false;
		settle(mLastMotionX);
	}

	private void trackMovement(MotionEvent ev, boolean restart)
	{
		if (mVelocityTracker == null)
		{
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (restart)
		{
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
		if (restart)
		{
			ev.recycle();
		}
	}

	private void settle(float totalDelta)
	{
		mVelocityTracker.computeCurrentVelocity(1000);
		float velocity = mVelocityTracker.getXVelocity();
		float position = pageScrolled(getScrollX());
		int page = (int) Math.floor(position);
		boolean fling = Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minimumVelocity;
		// Without a fling this rounds to the nearest page at half a page; the support library
		// moves to a neighbour only past about 0.6 of a page.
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
		if (mAdapter == null || mAdapter.getCount() == 0)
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
					float scrollX = Math.max(mFirstOffset * width, Math.min(mLastOffset * width, getScrollX() + lastX - x));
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
		int count = mAdapter.getCount();
		mFirstOffset = 0;
		mLastOffset = Math.max(0, count - 1);
		if (count == 0)
		{
			return;
		}
		mAdapter.startUpdate(this);
		ArrayList<ItemInfo> pages = new ArrayList<ItemInfo>();
		for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++)
		{
			ItemInfo page = null;
			for (ItemInfo shown : mItems)
			{
				if (shown.position == position)
				{
					page = shown;
				}
			}
			if (page == null)
			{
				page = new ItemInfo();
				page.object = mAdapter.instantiateItem(this, position);
				page.position = position;
				page.offset = position;
			}
			pages.add(page);
		}
		for (ItemInfo shown : mItems)
		{
			if (!pages.contains(shown))
			{
				mAdapter.destroyItem(this, shown.position, shown.object);
			}
		}
		mItems = pages;
		mAdapter.setPrimaryItem(this, currentItem, pages.get(currentItem - pages.get(0).position).object);
		mAdapter.finishUpdate(this);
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
		if (mAdapter != null && !populated)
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
			for (ItemInfo page : mItems)
			{
				if (mAdapter.isViewFromObject(child, page.object))
				{
					int left = getPaddingLeft() + (int) (page.offset * width);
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
		if (mAdapter != null)
		{
			state.putParcelable("adapter", mAdapter.saveState());
		}
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		Bundle bundle = (Bundle) state;
		bundle.setClassLoader(getClass().getClassLoader());
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		// With no adapter set yet, the saved position is dropped; the support library keeps it and
		// applies it once an adapter is set.
		if (mAdapter != null)
		{
			mAdapter.restoreState(bundle.getParcelable("adapter"), getClass().getClassLoader());
			setCurrentItem(bundle.getInt("position"));
		}
	}
}
