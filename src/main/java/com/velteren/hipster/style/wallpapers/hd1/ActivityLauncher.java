/*
 * Starts an activity from an activity with the intent unchanged; the gallery section goes through
 * here.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's activities.
 */
public final class ActivityLauncher
{
	private ActivityLauncher()
	{
	}

	public static void start(Activity activity, Intent intent)
	{
		activity.startActivity(intent);
	}
}
