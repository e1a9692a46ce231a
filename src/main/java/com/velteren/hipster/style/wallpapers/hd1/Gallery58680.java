/*
 * Shows a grid of thumbnails for photos bundled as app assets. Tapping a cell opens a viewer
 * activity, and a long press offers a menu to set the photo as wallpaper or to share it. onCreate
 * sizes the grid from the display, binds ImageAdapter (which asks a PhotoLoader for each
 * thumbnail) and registers a receiver for wallpaper-change broadcasts. Setting a wallpaper copies
 * the asset into the shared pictures directory, finds or inserts its MediaStore row and offers an
 * attach-data chooser; in some cases the asset is streamed straight to WallpaperManager instead.
 * The static wallpaperPending flag is raised before such a direct set, so that
 * WallpaperChangeReceiver shows a success toast once the system broadcasts the change.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery58680 extends SherlockActivity {

	/**
	 * Static, so all instances share one factory; it builds the navigation passed to
	 * setUpNavigation with the "list" argument.
	 */
	private static final ActionBarHelper.NavigationFactory categoryHelper = new ActionBarHelper.NavigationFactory();
	
	ImageAdapter galleryAdapter;
	/**
	 * -1 means no category has been chosen yet; onCreate fills it in from ActionBarHelper, and
	 * onStart reselects it each time the activity becomes visible.
	 */
	int categoryIndex = -1;

	private int pendingIndex = -1;
	/**
	 * Evaluated once when the class loads, so it does not change while the process runs; it gates
	 * the context-menu registration, the wallpaper menu item and the wallpaper branch of
	 * onPhotoItemSelected.
	 */
	private static boolean canSetWallpaper = !MarketUtils.isWallpaperRestricted();
	private static boolean canShare = true;
	// Shared with the viewer, which sets wallpapers through onPhotoItemSelected too.
	private static boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
	 * as the activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Stays 0 until onCreate measures the display; ImageAdapter.getView uses it as the side length
	 * of each square thumbnail.
	 */
	private int galleryItemSize = 0;
	private int numGridColumns = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_index_gallery58680);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		
		if (categoryIndex == -1) {
			categoryIndex = ActionBarHelper.getCategoryIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setUpNavigation(actionBar, false,
				categoryHelper.create(this, "list"));
			ActionBarHelper.setUpActionBar(this, actionBar, categoryIndex);
		}
		
		GridView gridView = (GridView) findViewById(R.id.gridview);
		if (gridView != null) {
			WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = w.getDefaultDisplay();
			// Takes a third of the shorter side as a first cell size, then derives the column
			// count from the width. For example, on an 854x480 display, min(284, 160) gives 160,
			// and 854/160 gives 5 columns.
			galleryItemSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			numGridColumns = (display.getWidth()/galleryItemSize);
			// Rounds the column count up when the width is not an exact multiple of the cell size.
			// In the 854x480 case, 5 < 5.3375, so the grid gets 6 columns; when the width divides
			// evenly, the count stays as it is.
			if (numGridColumns < (((double) display.getWidth())/((double) galleryItemSize))) {
				numGridColumns++;	
			}
			// Spreads the width evenly over the final columns, minus 4 pixels per cell: 854/6 - 4
			// = 138.
			galleryItemSize = (display.getWidth()/numGridColumns) - 4;
			
			galleryAdapter = new ImageAdapter(this);
			gridView.setNumColumns(numGridColumns);
			gridView.setAdapter(galleryAdapter);
			// The context menu is only registered when at least one action is allowed, so
			// otherwise a long press shows nothing.
			if (canSetWallpaper || canShare) {
				registerForContextMenu(gridView);
			}
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					try {
						// The content activity is looked up by name
						Class<?> contentClass = Class.forName("com.velteren.hipster.style.wallpapers.hd1.Gallery58680_Content");
						
						Intent i = new Intent(Gallery58680.this, contentClass);
						// The tapped position goes to the viewer as "index_position". If the class
						// lookup fails, the empty catch leaves the tap without effect.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("index_position", position);
						ActivityLauncher.start(Gallery58680.this, i);
						
					} catch (ClassNotFoundException cnfe) {
					}
				}
			});
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.setUp(this, adLayout);
		
		ActivitySetup.run(this);
	}
	
	@Override
	public void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();
		
		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.selectCategory(getSupportActionBar(), categoryIndex);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The cast holds because the menu is registered on a GridView. The item id carries the
		// grid position, and the group id selects the action (1 wallpaper, 3 share), which is how
		// onPhotoItemSelected decodes it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		if (canSetWallpaper) {
			menu.add(1, info.position, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, info.position, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The superclass handles the item only when onPhotoItemSelected returns false.
		return(onPhotoItemSelected(this, item) || super.onContextItemSelected(item));
	}

	// Sets the item's photo as wallpaper (group 1) or shares it (group 3), for the gallery and the
	// viewer alike. False when the item is none of these.
	static boolean onPhotoItemSelected(Activity activity, MenuItem item) {
		boolean retVal = true;
		
		// An id of -1 means the item carries no grid position, so it is reported as not handled.
		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper) {
						// Takes the chooser route on Gingerbread and later, or when
						// SetAsCompat.useChooser() allows it. Otherwise it falls through past the
						// break to the direct WallpaperManager path below.
						if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || SetAsCompat.useChooser()) {
							if (canSetWallpaper) {
								String path = getPhotoPath(activity, position);
								if (path != "") {
									// The asset is first copied to a real file so that other apps
									// can be given a MediaStore content URI for it.
									Uri dstUri = copyPhotoToPictures(activity, position, canSetWallpaper);
									
									File file = new File(dstUri.getPath());
									String photo_path = file.getAbsolutePath();
									// Looks up the copy's MediaStore row by its absolute path in
									// the DATA column. If a row is found, its _ID is appended to
									// the external images URI; if not, and the file exists, a new
									// row is inserted. If neither applies, uri stays null.
									Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											new String[] { MediaStore.Images.ImageColumns._ID },
											MediaStore.Images.ImageColumns.DATA + "=? ",
											new String[] {
										photo_path
									}, null);
	
									Uri uri = null;
									if (c != null && c.moveToFirst()) {
										int _id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
										uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + _id);
									} else if (file.exists()) {
										ContentValues values = new ContentValues();
										values.put(MediaStore.Images.Media.DATA, photo_path);
								
										uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
									}
									if (c != null) {
										c.close();
									}
									if (uri != null) {
										// ACTION_ATTACH_DATA with an image type lets the chooser
										// list apps that can use the image, for example as
										// wallpaper.
										Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
										intent.setDataAndType(uri, "image/*");
										intent.putExtra("mimeType", "image/*");
										Intent chooserIntent = Intent.createChooser(intent, activity.getString(R.string.set_as_chooser_title));
										chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										try {
											activity.startActivity(chooserIntent);
										} catch (ActivityNotFoundException anfe) {
											// This break leaves the whole switch, so the direct
											// set below is skipped when SetAsCompat provides its
											// own fallback.
											if (SetAsCompat.hasFallback()) {
												SetAsCompat.showFallback(activity);
												break;
											}
											
											try {
												String wallpaper_path = getPhotoPath(activity, position);
												if (wallpaper_path != "") {
													try {
														// The flag is raised before setStream so that the
														// receiver's toast is armed when the broadcast
														// arrives. It is reset on IOException, so that a
														// later unrelated wallpaper change shows no success
														// toast.
														wallpaperPending = true;
														InputStream is = activity.getResources().getAssets().open(wallpaper_path);
														try {
															WallpaperManager.getInstance(activity).setStream(is);
														} finally {
															is.close();
														}
													} catch (IOException ioe) {
														wallpaperPending = false;
														Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
													}
												}
											} catch (NullPointerException npe) {
											}
										}
									} else {
										// No copy could be made or indexed.
										Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							break;
						}

						// Opens the asset and hands its stream to WallpaperManager; the stream is
						// closed in the finally block, whether or not setStream succeeds.
						String wallpaper_path = getPhotoPath(activity, position);
						if (wallpaper_path != "") {
							try {
								wallpaperPending = true;
								InputStream is = activity.getResources().getAssets().open(wallpaper_path);
								try {
									WallpaperManager.getInstance(activity).setStream(is);
								} finally {
									is.close();
								}
							} catch (IOException ioe) {
								wallpaperPending = false;
								Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 2:
					// Group 2 is recognised but does nothing, and it still reports the item as
					// handled.
					break;
				case 3:
					Intent intent = null;

					if (canShare) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");

						String photo_path = getPhotoPath(activity, position);
						if (photo_path != "") {
							Uri uri = Uri.parse("content://com.velteren.hipster.style.wallpapers.hd1.provider.FileAssetProvider/"
									+ photo_path);
							
							sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
							
							intent = Intent.createChooser(sendIntent, activity.getString(R.string.share_using));
						}
					}
					
					// intent stays null when sharing is off or the path is empty; nothing is
					// launched, but the item still counts as handled.
					if (intent != null) {
						activity.startActivity(intent);
					}
					
					break;
				default:
					// Any other group returns false, so the caller passes the item on to its
					// superclass.
					retVal = false;
			}
		}
		else {
			retVal = false;
		}

		return(retVal);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		if (inflater != null) {
			inflater.inflate(R.menu.default_options_menu, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		return(ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		
		switch (id) {
			case 0:
				// Dialog id 0 is built by DialogFactory; all other ids go to the platform's
				// default handling.
				result = DialogFactory.create(this);
				break;
			
			default:
				result = super.onCreateDialog(id);
		}
		
		return(result);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Indexes the photo_files array by grid position. The grid's thumbnails come from
	 * photo_index_files, so the two arrays must list the same photos in the same order. A position
	 * outside the array throws ArrayIndexOutOfBoundsException, and an empty entry yields "".
	 */
	static String getPhotoPath(Context context, int position) {
		String[] photo_files = context.getResources().getStringArray(R.array.Gallery58680_photo_files);
		String path = (photo_files[position] != "" ? "Gallery58680/gallery_465023_507431_58680/" + photo_files[position] : "");
		
		return(path);
	}
	
	// Copies the photo asset into the public pictures folder and returns the file URI of the copy
	private static Uri copyPhotoToPictures(Context context, int position, boolean isWallpaper) {
		File copyFile = null;
		
		Uri dstUri = null; 
		
		String path = getPhotoPath(context, position);
		if (path != "") {
			Uri assetUri = Uri.parse(path);
			if (assetUri != null) {
				String baseName = assetUri.getLastPathSegment();
				String extension = baseName.substring(baseName.lastIndexOf("."));
				
				// For wallpapers, the asset name is replaced but its extension is kept, so
				// "beach.png" is copied as "wallpaper.png".
				if (isWallpaper) {
					if (baseName != null && !"".equals(baseName)) {
						extension = baseName.substring(baseName.lastIndexOf("."));
						baseName = "wallpaper";
					}
					else {
						baseName = "wallpaper";
						extension = ".jpg";
					}
				}
				else if (baseName == null || "".equals(baseName)) {
					baseName = "image";
					extension = ".jpg";
				}
				
				final File myDir;
				// From Froyo on, the platform's public pictures directory is used; on earlier
				// versions, the same layout is built by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					myDir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Hipster Style Wallpapers HD");
				}
				else {
					myDir = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator + "Hipster Style Wallpapers HD");
				}
				if (!myDir.exists()) {
					myDir.mkdirs();
				}
				String myDirPath = myDir.getAbsolutePath();

				String filePath = null;
				if (myDirPath != null) {
					filePath = uniqueFilePath(myDirPath, baseName, extension);
				}
				
				if (filePath != null) {
					dstUri = Uri.parse(filePath);
					if (dstUri != null) {
						copyFile = new File(dstUri.getPath());
					}
				}
				
				if (copyFile != null) {
					try {
						// openFd only works on assets stored uncompressed in the package.
						// Otherwise it throws IOException, which is caught below: any partial copy
						// is removed, and the URI of the missing file is still returned.
						AssetFileDescriptor afd = context.getResources().getAssets().openFd(path);
						copyAssetToFile(afd, copyFile);
						
						// The media-scanner broadcast asks the system to index the new file, so
						// that it appears in gallery apps.
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
					} catch (IOException ioe) {
						ioe.printStackTrace();
						copyFile.delete();
					}
				}
			}
		}
		
		return(dstUri);
	}

	// Appends a counter to the base name until no file of that name exists in the directory
	private static String uniqueFilePath(String dirPath, String baseName, String extension) {
		// If "wallpaper.jpg" exists, "wallpaper1.jpg" is tried next, then "wallpaper2.jpg", and so
		// on; the first missing name wins. The check and the later write are not atomic.
		String fileName = baseName + extension;
		File file = new File(dirPath, fileName);
		int suffix = 0;
		while (file.exists()) {
			suffix++;
			fileName = baseName + suffix + extension;
			file = new File(dirPath, fileName);
		}
		
		String filePath = "file://" + dirPath + File.separator + fileName;
		
		return(filePath);
	}

	/**
	 * Streams the asset into the file in 8 KiB chunks. Closing the buffered output stream flushes
	 * its last bytes, and any IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File f) throws IOException {
		InputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			final byte[] buf = new byte[8*1024];
			int numRead = 0;
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(f));
			while ((numRead = in.read(buf)) != -1) {
				out.write(buf, 0, numRead);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioex) {
				ioex.printStackTrace();
				throw ioex;
			}
		}
	}

	/**
	 * Stored as a grid cell's tag so that recycled cells reuse their ImageView without another
	 * findViewById.
	 */
	static final class ViewHolder {
		ImageView thumbnail = null;
	}
	
	public final class ImageAdapter extends BaseAdapter {
		
		private final LayoutInflater inflater;
		private Context context;
		
		/**
		 * These initializers run when the adapter is constructed, so the grid's count is fixed to
		 * the length of the index array at that moment.
		 */
		int photoIndexResId = R.array.Gallery58680_photo_index_files;
		Resources resources = Gallery58680.this.getResources();
		String[] photoNames = resources.getStringArray(photoIndexResId);
		
		private PhotoLoader imageLoader = null; 

		public ImageAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
			
			imageLoader = PhotoLoader.getInstance(context);
		}

		public final int getCount() {
			return photoNames.length;
		}

		/**
		 * No item objects are kept; since getItemId returns the position, the id passed to click
		 * listeners equals the grid position.
		 */
		public final Object getItem(int position) {
			return null;
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
	
			if (position >= 0) {
				view = convertView;
				if (view == null) {
					view = (inflater != null ? 
							inflater.inflate(R.layout.index_grid_entry, parent, false)
							: null);
					
					if (view != null) {
						ViewHolder holder = new ViewHolder();
						holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
						// Only newly inflated cells get their size set here; recycled cells keep
						// the square size they were given when first created.
						holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
								galleryItemSize, galleryItemSize));
						
						view.setTag(holder);
					}
				}
				
				if (view != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null) {
						if (holder.thumbnail != null) {
							String assetPath = "Gallery58680/gallery_465023_507431_58680/" + photoNames[position];
							ThumbnailCallback imageTask = new ThumbnailCallback(holder.thumbnail, assetPath);

							// The view's tag records which asset it is waiting for. It is cleared
							// when a cached drawable is applied at once.
							holder.thumbnail.setTag(assetPath);
							
							final BitmapDrawable cachedImage =
								imageLoader.load(assetPath, imageTask);

							if (cachedImage != null) {
								holder.thumbnail.setImageDrawable(cachedImage);
								holder.thumbnail.setTag(null);
							}
						}
					}
				}
			}
	
			return(view);
		}
	}
	
	/**
	 * Static, so it holds no reference to an activity; it reads and resets the shared static
	 * wallpaperPending flag.
	 */
	static final class WallpaperChangeReceiver extends BroadcastReceiver {
		
		@Override
		public final void onReceive(Context context, final Intent intent) {
			// Only wallpaper changes that this code started produce a toast, and resetting the
			// flag means each set produces at most one toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
		
	}
}
