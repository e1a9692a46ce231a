/*
 * Static helpers that drive Robolectric activities the way a user would. They send touches to a
 * view and then run the paused main looper, so that posted work such as clicks, gestures and menu
 * choices takes effect before the test checks anything. idleUntil also waits for work done on
 * other threads. chooseMenuItem picks an entry in the latest dialog by its shown title.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Drives the screens as a user would: touches, the main thread, the long-press menu. */
final class Ui {
	/**
	 * Moves the main looper's clock ahead by millis and runs every task that falls due by then;
	 * idle(0) runs only the tasks that are already due.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread until the condition holds: photos load in the background. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Tries at most 300 times with a 10 ms real sleep each, so about 3 seconds; the sleep lets
		// background threads work, and idle(0) runs what they post back to the main thread.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		// Fails the test if the condition still does not hold after the last try.
		assertTrue(done.getAsBoolean());
	}

	static void touch(View view, int action, float x, float y, long downTime, long eventTime) {
		// Meta state is 0; the event goes back to the pool once it has been dispatched.
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void doubleTap(View view, long time) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Each tap lasts 50 ms and the second begins 100 ms after the first ends, all at the
		// view's centre, so gesture detection sees a double tap.
		touch(view, MotionEvent.ACTION_DOWN, x, y, time, time);
		touch(view, MotionEvent.ACTION_UP, x, y, time, time + 50);
		touch(view, MotionEvent.ACTION_DOWN, x, y, time + 150, time + 150);
		touch(view, MotionEvent.ACTION_UP, x, y, time + 150, time + 200);
		idle(0);
	}

	/** A horizontal drag from x0 through each x, then letting go. */
	static void drag(View view, long time, float x0, float... xs) {
		float y = view.getHeight() / 2f;
		touch(view, MotionEvent.ACTION_DOWN, x0, y, time, time);
		for (int i = 0; i < xs.length; i++) {
			// Every move keeps the first downTime and comes 20 ms after the one before; with two
			// xs the moves land at +20 and +40 and the up at +60. xs must hold at least one value,
			// or the index below is out of range.
			touch(view, MotionEvent.ACTION_MOVE, xs[i], y, time, time + 20 * (i + 1));
		}
		touch(view, MotionEvent.ACTION_UP, xs[xs.length - 1], y, time, time + 20 * (xs.length + 1));
		idle(0);
	}

	/** Picks the item of the shown long-press menu that has this title. */
	static void chooseMenuItem(int titleId) {
		// The latest dialog must be an AlertDialog; the first item whose toString equals the title
		// is clicked.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String title = list.getContext().getString(titleId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i).toString())) {
				shadowOf(list).performItemClick(i);
				idle(0);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
