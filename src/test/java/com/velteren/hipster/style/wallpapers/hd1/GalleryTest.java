/*
 * Robolectric tests of the gallery as launched: its thumbnail grid, the section list and its store
 * links under each store setting, the first-start About dialog, and the ad banner's lifecycle.
 * MarketUtils.market is static, so resetMarket restores it after every test.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ads.AdBanner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetMarket() {
		MarketUtils.market = MarketUtils.GOOGLE_PLAY;
	}

	/** The app as its launcher starts it: the activity the manifest names for MAIN/LAUNCHER. */
	static ActivityController<Gallery58680> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher entry points at another activity.
		assertEquals(Gallery58680.class.getName(), launcher.getComponent().getClassName());
		ActivityController<Gallery58680> controller = Robolectric.buildActivity(Gallery58680.class, launcher).setup();
		Ui.idle(0);
		return controller;
	}

	@Test
	public void theLauncherShowsEveryThumbnailInTheGrid() throws Exception {
		Gallery58680 gallery = launch().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		int photos = gallery.getResources().getStringArray(R.array.Gallery58680_photo_index_files).length;
		// Every thumbnail must be laid out as a child; a grid too small to show them all would
		// fail here.
		assertEquals(photos, grid.getChildCount());
		final ImageView thumbnail = (ImageView) grid.getChildAt(photos - 1).findViewById(R.id.thumbnail);
		// A thumbnail's tag clears when its image is delivered, so this waits for the last one to
		// load.
		Ui.idleUntil(() -> thumbnail.getTag() == null);
		assertEquals(120, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
	}

	private static void pickSection(Gallery58680 gallery, int position) {
		ActionBar bar = gallery.getSupportActionBar();
		// Picking goes through the real list, which setUpNavigation builds only for the list type.
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		bar.setSelectedNavigationItem(position);
		Ui.idle(0);
	}

	@Test
	public void aStoreSectionOpensItsLinkThenTheListShowsTheGalleryAgain() {
		ActivityController<Gallery58680> controller = launch();
		Gallery58680 gallery = controller.get();
		// Three entries from R.array.sections, with the gallery shown first.
		assertEquals(3, gallery.getSupportActionBar().getNavigationItemCount());
		assertEquals(0, gallery.getSupportActionBar().getSelectedNavigationIndex());

		pickSection(gallery, 1);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://" + app.getString(R.string.Market54459_sublink), market.getDataString());
		// After a restart, the list is expected back on the gallery rather than on the store entry
		// picked last.
		controller.stop().start();
		Ui.idle(0);
		assertEquals(0, gallery.getSupportActionBar().getSelectedNavigationIndex());

		// With no store app and no browser, the toast; with a browser, the web link.
		shadowOf(app).checkActivities(true);
		pickSection(gallery, 1);
		// Both URIs failed, so openMarketLink fell through to its toast.
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
		shadowOf(app).clearNextStartedActivities();

		String web = "http://play.google.com/store/" + app.getString(R.string.Market54475_sublink);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web URI resolves, so the market URI fails and its backup opens.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		pickSection(gallery, 2);
		assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
		// The browser case adds no toast; the one counted is from the first pick.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void amazonAndCustomStoresUseTheirOwnLinks() {
		Gallery58680 gallery = launch().get();
		MarketUtils.market = MarketUtils.AMAZON;
		pickSection(gallery, 1);
		assertEquals("amzn://apps/android?p=com.velteren.hipster.style.wallpapers.hd1", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals("android?s=hipster", MarketUtils.getAmazonItem("developer?id=hipster"));
		// A sub-link with no Amazon form, for which Market54459/Market54475 show the toast instead.
		assertEquals("", MarketUtils.getAmazonItem("apps/collection/topselling_free"));

		// The custom store: this build sets no link, so nothing opens and nothing is said.
		MarketUtils.market = MarketUtils.CUSTOM;
		pickSection(gallery, 2);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aboutShowsOnTheFirstStartOnlyAndFromTheOptionsMenu() {
		launch();
		// Preferences start empty, so the first launch shows About through ActivitySetup.
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(app.getString(R.string.about_text), shadowOf((AlertDialog) about).getMessage());
		about.dismiss();

		// The flag persists within the test's application, so the second launch shows no new
		// dialog.
		Gallery58680 gallery = launch().get();
		assertSame(about, ShadowDialog.getLatestDialog());
		// clickMenuItem returns true when the item is handled; a fresh dialog of the new activity
		// is expected to show.
		assertTrue(shadowOf(gallery).clickMenuItem(R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotSame(about, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theAdSlotHoldsTheBannerWhichFollowsTheActivity() {
		ActivityController<Gallery58680> controller = launch();
		LinearLayout content = (LinearLayout) controller.get().findViewById(R.id.contentLayout);
		// The banner is expected as the layout's last child, added by LifecycleHelper.setUp.
		AdBanner banner = (AdBanner) content.getChildAt(content.getChildCount() - 1);
		controller.pause();
		assertTrue(banner.isPaused());
		controller.resume();
		assertFalse(banner.isPaused());
		// Destroy goes through LifecycleHelper.onDestroy, which also drops the map entry.
		controller.pause().stop().destroy();
		assertTrue(banner.isDestroyed());
	}
}
