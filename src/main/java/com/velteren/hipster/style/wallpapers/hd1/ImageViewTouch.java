/*
 * Displays a drawable through a matrix built as a fit-to-view base times the user's zoom and pan.
 * Pinch and double tap go through zoomTo, drags through panBy. Both keep the photo's edges at or
 * past the view's edges, or centre the photo when it is smaller than the view. A drag that an edge
 * cuts short asks requestPagerDrag once per gesture, then pages in the drag's direction.
 * Subclasses learn of zoom changes through onScaleChanged.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that zooms with a pinch or a double tap and pans the zoomed photo within its edges.
 * A pan that an edge stops asks, through the hooks, for the gesture to page instead.
 */
public class ImageViewTouch extends ImageView
{
	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	/** The zoom over the fitted photo: 1 means the photo fits the view. */
	protected float currentScale = 1.0f;

	private final Matrix baseMatrix = new Matrix(); // Fits the photo in the view.
	private final Matrix suppMatrix = new Matrix(); // The user's zoom and pan.
	private final Matrix displayMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/**
	 * Set once a drag has been handed to the pager and cleared on the next touch down, so one
	 * gesture pages at most once.
	 */
	private boolean pagerDragRequested = false;

	public ImageViewTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// Scale factors multiply: at 3 with a factor of 1.5 the target is 4.5, which
				// zoomTo cuts to 4.
				zoomTo(currentScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				zoomTo((currentScale > 1.0f) ? 1.0f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// distanceX and distanceY are the last point minus the new one, hence the
				// negation; at scale 1 a drag pans nothing.
				if (currentScale > 1.0f)
				{
					panBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				// The long-press menu belongs to the views around the photo.
				performLongClick();
			}
		});
	}

	public void resetView()
	{
		suppMatrix.reset();
		applyMatrix();
		setScale(1.0f);
	}

	public void setImageBitmapReset(Bitmap bitmap)
	{
		setImageBitmap(bitmap);
		resetView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The view's size is known only after layout, and applyMatrix needs it for the base fit.
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			pagerDragRequested = false;
		}
		scaleDetector.onTouchEvent(ev);
		// During a pinch the gesture detector gets no events, so two fingers neither pan nor count
		// as a double tap.
		if (!scaleDetector.isInProgress())
		{
			gestureDetector.onTouchEvent(ev);
		}
		return true;
	}

	/** Called on every scale change, with the new scale. */
	protected void onScaleChanged(float scale)
	{
	}

	/** Asks to hand the gesture to the pager; true when granted. */
	protected boolean requestPagerDrag()
	{
		return false;
	}

	protected void pageToPrevious()
	{
	}

	protected void pageToNext()
	{
	}

	private void zoomTo(float scale, float focusX, float focusY)
	{
		scale = Math.max(1.0f, Math.min(MAX_SCALE, scale));
		float delta = scale / currentScale;
		suppMatrix.postScale(delta, delta, focusX, focusY);
		applyMatrix();
		// A zero move returns only the correction, which pulls an edge back or re-centres a photo
		// that shrank inside the view.
		float[] allowed = clamp(0, 0);
		suppMatrix.postTranslate(allowed[0], allowed[1]);
		applyMatrix();
		setScale(scale);
	}

	private void setScale(float scale)
	{
		currentScale = scale;
		onScaleChanged(scale);
	}

	private void panBy(float dx, float dy)
	{
		float[] allowed = clamp(dx, dy);
		suppMatrix.postTranslate(allowed[0], allowed[1]);
		applyMatrix();

		// An edge stopped the pan: the pager may page on, once a gesture.
		if (dx != 0 && Math.abs(allowed[0] - dx) >= 1.0f && !pagerDragRequested && requestPagerDrag())
		{
			pagerDragRequested = true;
			if (dx > 0)
			{
				pageToPrevious();
			}
			else
			{
				pageToNext();
			}
		}
	}

	/** The part of a move that keeps the photo's edges at or beyond the view's, or centred. */
	private float[] clamp(float dx, float dy)
	{
		Drawable drawable = getDrawable();
		if (drawable == null)
		{
			return new float[] { 0, 0 };
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		displayMatrix.mapRect(rect);
		return new float[] { clamp(dx, rect.left, rect.right, getWidth()), clamp(dy, rect.top, rect.bottom, getHeight()) };
	}

	private static float clamp(float delta, float start, float end, int size)
	{
		if (end - start <= size)
		{
			// Smaller than the view: the move is replaced by the shift that centres it. Example:
			// size 100 and a photo from 5 to 85 give (100 - 80) / 2 - 5 = 5, so the photo ends at
			// 10 to 90.
			return (size - (end - start)) / 2 - start;
		}
		// Larger: the move is held between size - end and -start. Example: size 100 and a photo
		// from -50 to 150 turn a dx of 80 into 50 and a dx of -200 into -50.
		return Math.max(size - end, Math.min(-start, delta));
	}

	private void applyMatrix()
	{
		Drawable drawable = getDrawable();
		baseMatrix.reset();
		// With no drawable, or before the view is laid out, the base stays identity.
		if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0)
		{
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}
}
