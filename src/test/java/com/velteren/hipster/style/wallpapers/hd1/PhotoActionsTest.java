/*
 * Robolectric tests of the long-press actions in the grid and in the viewer. They cover setting a
 * photo as wallpaper through a copy in the public pictures folder and the ATTACH_DATA chooser, and
 * setting it directly when no app resolves the chooser. They also cover sharing through
 * FileAssetProvider. WallpaperService replaces WallpaperManager.setStream and records the stream
 * it gets and the bytes it read.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoActionsTest.WallpaperService.class)
public class PhotoActionsTest {
	/**
	 * The device's wallpaper service. Robolectric 4.18.1's own shadow of WallpaperManager names a
	 * class that SDK 35 lacks, so this one takes its place and keeps the wallpaper it is given.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperService {
		/**
		 * Static, so state carries across tests in one run; the test that sets failing sets it
		 * back.
		 */
		static byte[] wallpaper;
		static InputStream given;
		static boolean failing = false;

		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
			given = data;
			if (failing) {
				throw new IOException("wallpaper service failed");
			}
			// Like the real service, this reads the stream and leaves closing it to the app.
			wallpaper = data.readAllBytes();
			return 1;
		}
	}

	/**
	 * The asset folder of the photos, prefixed to each name in R.array.Gallery58680_photo_files.
	 */
	private static final String PHOTO_DIR = "Gallery58680/gallery_465023_507431_58680/";

	private static byte[] read(InputStream in) throws IOException {
		byte[] bytes = in.readAllBytes();
		// Closes the stream after reading, so comparisons leave no asset open.
		in.close();
		return bytes;
	}

	private static Gallery58680 longPressInGallery(int position) {
		// Built without the launcher intent, unlike GalleryTest.launch.
		Gallery58680 gallery = Robolectric.buildActivity(Gallery58680.class).setup().get();
		Ui.idle(0);
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		// Opens the context menu as a long press on that grid cell would.
		grid.showContextMenuForChild(grid.getChildAt(position));
		return gallery;
	}

	private static Activity longPressInViewer(int position) {
		Intent intent = new Intent().putExtra("index_position", position);
		Gallery58680_Content viewer = Robolectric.buildActivity(Gallery58680_Content.class, intent).setup().get();
		Ui.idle(0);
		((View) ((PhotoViewPager) viewer.findViewById(R.id.pager)).getCurrentImageView().getParent()).showContextMenu();
		return viewer;
	}

	/** Sets the photo at the position as wallpaper and checks the copy, its MediaStore row and the chooser. */
	private static void checkSetAsWallpaper(Activity activity, int position, String copyName) throws IOException {
		Ui.chooseMenuItem(R.string.photo_context_menu_wallpaper);
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Hipster Style Wallpapers HD/" + copyName);
		String photo = activity.getResources().getStringArray(R.array.Gallery58680_photo_files)[position];
		assertArrayEquals(read(activity.getAssets().open(PHOTO_DIR + photo)), Files.readAllBytes(copy.toPath()));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The chooser attaches a MediaStore image URI, not the file path.
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		// The latest MediaStore insert must name the copy's path.
		assertEquals(copy.getAbsolutePath(), inserts.get(inserts.size() - 1).getContentValues().get(MediaStore.Images.Media.DATA));
	}

	/** Shares the photo at the position and reads it back through the app's provider. */
	private static void checkShare(Activity activity, int position) throws IOException {
		Ui.chooseMenuItem(R.string.photo_context_menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		String photo = PHOTO_DIR + activity.getResources().getStringArray(R.array.Gallery58680_photo_files)[position];
		// The authority is the provider's class name; the path is the asset path, which
		// openAssetFile strips of its leading slash.
		assertEquals("content://com.velteren.hipster.style.wallpapers.hd1.provider.FileAssetProvider/" + photo, uri.toString());

		ContentResolver resolver = activity.getContentResolver();
		assertEquals("image/jpeg", resolver.getType(uri));
		// Bytes read through the content resolver must equal the asset read directly.
		assertArrayEquals(read(activity.getAssets().open(photo)), read(resolver.openInputStream(uri)));
	}

	@Test
	public void setAsWallpaperFromTheGalleryCopiesThePhotoForTheChooser() throws IOException {
		// With a file standing where the copies' folder goes, no copy can be made: the user is told.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hipster Style Wallpapers HD");
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		Gallery58680 gallery = longPressInGallery(1);
		Ui.chooseMenuItem(R.string.photo_context_menu_wallpaper);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertEquals(gallery.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
		// Removed again so the next copies can be made.
		assertTrue(folder.delete());

		checkSetAsWallpaper(longPressInGallery(1), 1, "wallpaper.jpg");
		// A second set in the same test is expected under a new name, wallpaper1.jpg.
		checkSetAsWallpaper(longPressInGallery(1), 1, "wallpaper1.jpg");
	}

	@Test
	public void withNoAppForTheChooserTheWallpaperIsSetDirectlyOrItsFailureShown() throws IOException {
		// No activity resolves the chooser now, so the gallery takes the direct path to setStream.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		Gallery58680 gallery = longPressInGallery(2);
		Ui.chooseMenuItem(R.string.photo_context_menu_wallpaper);
		// Position 2 is expected to be photo_03.jpg, and the service must have received all its
		// bytes.
		assertArrayEquals(read(gallery.getAssets().open(PHOTO_DIR + "photo_03.jpg")), WallpaperService.wallpaper);
		// The service copies the photo; the app closes the asset stream it opened.
		assertThrows(IllegalStateException.class, WallpaperService.given::read);

		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		Ui.idle(0);
		// The success toast is expected once the wallpaper-change broadcast follows a direct set.
		assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		WallpaperService.failing = true;
		longPressInGallery(2);
		Ui.chooseMenuItem(R.string.photo_context_menu_wallpaper);
		// Reset at once so the static flag cannot affect later tests.
		WallpaperService.failing = false;
		assertEquals(gallery.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
		// The stream is closed on the failing path as well.
		assertThrows(IllegalStateException.class, WallpaperService.given::read);
		// A later change made elsewhere says nothing.
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		Ui.idle(0);
		// Two toasts in all, success and failure; the later broadcast added none.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void shareFromTheGalleryServesTheAssetThroughTheProvider() throws IOException {
		checkShare(longPressInGallery(0), 0);
	}

	@Test
	public void theViewerSetsAndSharesThePhotoShown() throws IOException {
		// Each test starts with no copies, so the first copy is wallpaper.jpg again.
		checkSetAsWallpaper(longPressInViewer(2), 2, "wallpaper.jpg");
		// Each helper call opens its own viewer at the given position.
		checkShare(longPressInViewer(3), 3);
	}
}
