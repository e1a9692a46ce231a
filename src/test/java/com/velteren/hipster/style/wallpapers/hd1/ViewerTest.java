/*
 * Robolectric tests that open the gallery grid and the Gallery58680_Content photo viewer, drive
 * them with Ui's touches, and check what a user would see. They cover opening a thumbnail, swiping
 * between pages, zoom and pan handing the gesture over to the pager, and the long-press menu's
 * caption toggle surviving recreation. open starts the viewer at an index through the
 * "index_position" extra and keeps its controller, so a test can recreate the activity. The
 * assertions rely on the app's photo data: index 2 is titled "Blue", and index 3 is the last photo
 * and has no title or caption.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	/**
	 * Held so that a test can recreate the activity it opened, then look its views up again.
	 */
	private ActivityController<Gallery58680_Content> controller;

	private PhotoViewPager open(int index) {
		Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.velteren.hipster.style.wallpapers.hd1",
				"com.velteren.hipster.style.wallpapers.hd1.Gallery58680_Content").putExtra("index_position", index);
		// setup() takes the activity through creation to being shown; idle(0) then runs the work
		// it posted, so the pager has its pages before the test reads them.
		controller = Robolectric.buildActivity(Gallery58680_Content.class, intent).setup();
		Ui.idle(0);
		return (PhotoViewPager) controller.get().findViewById(R.id.pager);
	}

	/**
	 * The parent of the current image view is that page's view, which holds the title, caption and
	 * textHolder panel.
	 */
	private static View page(PhotoViewPager pager) {
		return (View) pager.getCurrentImageView().getParent();
	}

	@Test
	public void tapOnAThumbnailOpensThatPhotoWithItsTitleAndCaption() throws Exception {
		Gallery58680 gallery = Robolectric.buildActivity(Gallery58680.class).setup().get();
		Ui.idle(0);
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		// With the grid just opened and not scrolled, child 2 is the cell for photo 2, which the
		// extra checked below confirms.
		View cell = grid.getChildAt(2);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		Ui.touch(grid, MotionEvent.ACTION_DOWN, x, y, time, time);
		Ui.touch(grid, MotionEvent.ACTION_UP, x, y, time, time + 50);
		// Runs the posted click, which starts the viewer activity that is read back next.
		Ui.idle(500);

		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery58680_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("index_position", -1));

		controller = Robolectric.buildActivity(Gallery58680_Content.class, started).setup();
		Ui.idle(0);
		PhotoViewPager pager = (PhotoViewPager) controller.get().findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		final PhotoPagerImageView image = pager.getCurrentImageView();
		assertEquals("Blue", ((TextView) page(pager).findViewById(R.id.title)).getText().toString());
		assertEquals("A plain blue placeholder photo.", ((TextView) page(pager).findViewById(R.id.caption)).getText().toString());
		// Photos load off the main thread: the wait ends once the view's tag has been cleared and
		// a drawable is set.
		Ui.idleUntil(() -> image.getTag() == null && image.getDrawable() != null);
		// Bitmap comparison here is by identity, so this holds only when the loader returns the
		// same bitmap object that is on screen.
		assertEquals(PhotoLoader.getInstance(image.getContext()).loadPhoto("Gallery58680/gallery_465023_507431_58680/photo_03.jpg", null).getBitmap(),
				((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void aSwipePagesToTheNextPhotoAndNotPastTheLast() {
		PhotoViewPager pager = open(2);
		int width = pager.getWidth();
		// The drag goes from 0.8 to 0.2 of the width, moving more than half a page to the left, so
		// page 2 gives way to 3; the same drag on page 3 stays put because 3 is the last.
		Ui.drag(pager, SystemClock.uptimeMillis(), width * 0.8f, width * 0.6f, width * 0.4f, width * 0.2f);
		assertEquals(3, pager.getCurrentItem());
		Ui.drag(pager, SystemClock.uptimeMillis() + 1000, width * 0.8f, width * 0.6f, width * 0.4f, width * 0.2f);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void aZoomedPhotoPansUntilItsEdgeThenHandsTheGestureToThePager() {
		PhotoViewPager pager = open(1);
		int width = pager.getWidth();
		long time = SystemClock.uptimeMillis();
		// A double tap zooms in and sets pager_tag to TRUE; a second one brings the scale back to
		// 1 and sets the tag to FALSE.
		Ui.doubleTap(pager, time);
		PhotoPagerImageView image = pager.getCurrentImageView();
		assertTrue(image.currentScale > 1.0f);
		assertEquals(Boolean.TRUE, image.getTag(R.id.pager_tag));
		Ui.doubleTap(pager, time + 1000);
		assertEquals(1.0f, image.currentScale, 0.0f);
		assertEquals(Boolean.FALSE, image.getTag(R.id.pager_tag));

		Ui.doubleTap(pager, time + 2000);
		float[] before = new float[9], after = new float[9];
		image.getImageMatrix().getValues(before);
		// A short pan moves the photo, not the pager.
		Ui.drag(pager, time + 3000, width / 2f, width / 2f - 20, width / 2f - 30);
		image.getImageMatrix().getValues(after);
		// A scroll of one page width means the pager is still on page 1; index 2 of the matrix
		// values is the x translation, which moved 30 px to the left, within 1 px.
		assertEquals(width, pager.getScrollX());
		assertEquals(before[2] - 30, after[2], 1.0f);
		// Past the photo's edge the pager follows; let go past half a page, it lands on the next.
		Ui.drag(pager, time + 4000, width / 2f, width / 2f - 20, 0, -width * 0.3f);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void theLongPressMenuHidesAndShowsTheCaptionAcrossRecreation() {
		PhotoViewPager pager = open(0);
		View panel = page(pager).findViewById(R.id.textHolder);
		assertEquals(View.VISIBLE, panel.getVisibility());
		long time = SystemClock.uptimeMillis();
		// Holding the touch for 1000 ms without moving lasts longer than the long-press timeout,
		// so the context menu opens.
		Ui.touch(pager, MotionEvent.ACTION_DOWN, 100, 100, time, time);
		Ui.idle(1000);
		Ui.touch(pager, MotionEvent.ACTION_UP, 100, 100, time, time + 1000);
		Ui.chooseMenuItem(R.string.photo_context_menu_caption);
		// Hidden at the end of its slide-down animation.
		assertEquals(1, shadowOf(panel).getAnimations().size());
		assertEquals(View.GONE, panel.getVisibility());

		// Recreation throws away the old views, so the pager and panel are looked up again; the
		// panel still being GONE shows that the hidden state was saved and restored.
		controller.recreate();
		Ui.idle(0);
		pager = (PhotoViewPager) controller.get().findViewById(R.id.pager);
		panel = page(pager).findViewById(R.id.textHolder);
		assertEquals(View.GONE, panel.getVisibility());
		// Opens the same menu without a touch, and choosing the item again shows the panel.
		page(pager).showContextMenu();
		Ui.chooseMenuItem(R.string.photo_context_menu_caption);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// The last photo has neither title nor caption: its panel stays hidden.
		pager.setCurrentItem(3);
		Ui.idle(0);
		assertEquals(View.GONE, page(pager).findViewById(R.id.textHolder).getVisibility());
	}
}
