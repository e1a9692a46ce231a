/*
 * Platform answers for setting a wallpaper: both checks return false here, and showFallback only
 * tells the user that the wallpaper could not be set.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.app.Activity;
import android.widget.Toast;

/**
 * How a photo is set as wallpaper on this platform when no app takes the "set as" chooser.
 */
public final class SetAsCompat
{
	private SetAsCompat()
	{
	}

	/** Whether the chooser is used below API 9 too; from API 9 on it always is. */
	public static boolean useChooser()
	{
		return false;
	}

	/** There is no other way than WallpaperManager.setStream, so the gallery tries that. */
	public static boolean hasFallback()
	{
		return false;
	}

	public static void showFallback(Activity activity)
	{
		Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	}
}
