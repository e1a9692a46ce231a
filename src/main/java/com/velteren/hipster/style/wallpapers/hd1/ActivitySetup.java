/*
 * Shows dialog 0 once, keyed by a flag in private preferences that outlive the process.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shows the About dialog on the app's first start only.
 */
public final class ActivitySetup
{
	private static final String PREFERENCES = "activity_setup";
	private static final String FIRST_START_DONE = "first_start_done";

	private ActivitySetup()
	{
	}

	@SuppressWarnings("deprecation")
	public static void run(Activity activity)
	{
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (!preferences.getBoolean(FIRST_START_DONE, false))
		{
			// The flag is committed before the dialog opens, so a start that never closes the
			// dialog still counts as the first.
			preferences.edit().putBoolean(FIRST_START_DONE, true).commit();
			activity.showDialog(0);
		}
	}
}
