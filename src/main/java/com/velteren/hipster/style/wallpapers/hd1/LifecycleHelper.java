/*
 * Adds an ad banner to a given layout and forwards pause, resume and destroy to the banner kept
 * for that activity.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.WeakHashMap;

import ads.AdBanner;

/**
 * Puts the ad banner into an activity's layout and hands it the activity's lifecycle.
 */
public final class LifecycleHelper
{
	/**
	 * Weak keys drop an entry once its activity is collected; onDestroy removes the entry earlier.
	 */
	private static final WeakHashMap<Activity, AdBanner> banners = new WeakHashMap<Activity, AdBanner>();

	private LifecycleHelper()
	{
	}

	public static void setUp(Activity activity, LinearLayout adLayout)
	{
		// With no layout there is no banner, and every lifecycle call below finds none and does
		// nothing.
		if (adLayout != null)
		{
			AdBanner banner = new AdBanner(activity);
			adLayout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			banners.put(activity, banner);
		}
	}

	public static void onPause(Activity activity)
	{
		AdBanner banner = banners.get(activity);
		if (banner != null)
		{
			banner.pause();
		}
	}

	public static void onResume(Activity activity)
	{
		AdBanner banner = banners.get(activity);
		if (banner != null)
		{
			banner.resume();
		}
	}

	public static void onDestroy(Activity activity)
	{
		// Removing before destroying means a second onDestroy finds nothing.
		AdBanner banner = banners.remove(activity);
		if (banner != null)
		{
			banner.destroy();
		}
	}

	// The banner needs nothing on start, stop or back.
	public static void onStart(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onBackPressed(Activity activity)
	{
	}
}
