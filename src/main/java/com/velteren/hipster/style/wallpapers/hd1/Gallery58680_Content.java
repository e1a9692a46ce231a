/*
 * Full-screen pager over the gallery's photos. The page count comes from the photo file array, and
 * each page is a PhotoViewerFragment built from the photo's path, title, caption and the shared
 * caption state. A long press offers wallpaper, caption and share. The caption toggle is handled
 * here and applied to the current page and its neighbours; the other actions go to the gallery's
 * handler. A wallpaper-change receiver lives from onCreate to onDestroy.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

/**
 * Pages through all photos of the gallery, opened at the photo in the "index_position" extra.
 */
public class Gallery58680_Content extends SherlockFragmentActivity {

	private PhotoViewPager viewPager;
	private FragmentStatePagerAdapter pagerAdapter;
	// Whether the photos show their caption panel; new pages start in this state.
	private boolean captionVisible = true;
	private final BroadcastReceiver wallpaperReceiver = new Gallery58680.WallpaperChangeReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_pager_gallery58680);

		// Registered here and unregistered in onDestroy; the two must stay paired, or the receiver
		// outlives the activity.
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

		if (savedInstanceState != null) {
			// Restored before the adapter exists, so rebuilt pages start in the saved caption
			// state.
			captionVisible = savedInstanceState.getBoolean("caption_visible", captionVisible);
		}

		Resources resources = getResources();
		final String[] titles = resources.getStringArray(R.array.Gallery58680_photo_titles);
		final String[] captions = resources.getStringArray(R.array.Gallery58680_photo_captions);
		final PhotoLoader loader = PhotoLoader.getInstance(this);
		// The titles and captions arrays are indexed by the same positions, so each must be at
		// least this long or getItem throws.
		final int count = resources.getStringArray(R.array.Gallery58680_photo_files).length;

		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Fragment getItem(int position) {
				// The pages are the gallery's positions, so its photo paths serve them.
				return PhotoViewerFragment.newInstance(Gallery58680.getPhotoPath(Gallery58680_Content.this, position), titles[position],
						captions[position], captionVisible, loader);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				viewPager.clearCurrentImageView();
			}
		});
		// A missing extra opens the first photo.
		viewPager.setCurrentItem(getIntent().getIntExtra("index_position", 0));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("caption_visible", captionVisible);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// As in the gallery, the item id carries the photo's position and the group the action.
		int position = viewPager.getCurrentItem();
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Groups 1 to 3 select wallpaper, caption and share; only group 2 is handled in this
		// class.
		menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
		menu.add(2, position, Menu.NONE, R.string.photo_context_menu_caption);
		menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 2) {
			captionVisible = !captionVisible;
			// The pages on either side follow at once; only the shown one animates.
			int current = viewPager.getCurrentItem();
			// Example: current 0 of 5 gives pages 0 and 1; current 4 gives 3 and 4. Pages further
			// off are built later from the field and pick up the new state then.
			for (int i = Math.max(0, current - 1); i <= Math.min(pagerAdapter.getCount() - 1, current + 1); i++) {
				// For a page it already holds, instantiateItem hands back that fragment rather
				// than a new one.
				PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, i);
				fragment.setCaptionVisible(captionVisible, i == current);
			}
			return true;
		}
		// Wallpaper and share go to the gallery's handler; an item it declines falls through to
		// the platform's default.
		return(Gallery58680.onPhotoItemSelected(this, item) || super.onContextItemSelected(item));
	}
}
