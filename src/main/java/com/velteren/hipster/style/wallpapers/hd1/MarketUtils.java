/*
 * Holds which store the build targets and maps store sub-links to the forms the AMAZON store uses
 * and to the custom store's link. openMarketLink tries the main URI, then the backup, then shows a
 * toast. It never passes an ActivityNotFoundException to its caller.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The store this build targets, and opening its links.
 */
public final class MarketUtils
{
	public static final int GOOGLE_PLAY = 0;
	public static final int AMAZON = 1;
	public static final int CUSTOM = 2;

	/** The store this build targets. */
	static int market = GOOGLE_PLAY;

	// Google Play sub-links and the Amazon forms they map to.
	private static final String[][] AMAZON_FORMS = {
		{ "details?id=", "android?p=" },
		{ "developer?id=", "android?s=" },
		{ "search?q=", "android?s=" },
	};

	private MarketUtils()
	{
	}

	public static boolean isAmazonMarket()
	{
		return market == AMAZON;
	}

	public static boolean isCustomMarket()
	{
		return market == CUSTOM;
	}

	/** The Amazon form of a Google Play sub-link, or "" when it has none. */
	public static String getAmazonItem(String marketSubLink)
	{
		// The first form whose prefix matches wins. Example: "details?id=com.example" gives
		// "android?p=com.example".
		for (String[] form : AMAZON_FORMS)
		{
			if (marketSubLink.startsWith(form[0]))
			{
				return form[1] + marketSubLink.substring(form[0].length());
			}
		}
		return "";
	}

	/** The custom store's link for a sub-link, or "" when the build sets no custom store. */
	public static String getCustomMarketLink(Context context, String marketSubLink)
	{
		String link = context.getString(R.string.custom_market_link);
		return link.equals("") ? "" : link + marketSubLink;
	}

	/** Opens the store link, else the backup link, else tells the user. */
	public static void openMarketLink(Context context, String marketURI, String backupURI)
	{
		try
		{
			// NEW_TASK lets a context that is not an activity start the view.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketURI)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (ActivityNotFoundException anfe)
		{
			try
			{
				// The backup runs only when nothing handles the main URI; any other failure
				// reaches the caller.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(backupURI)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			catch (ActivityNotFoundException anfe2)
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Build setting: whether setting wallpapers is left out. */
	public static boolean isWallpaperRestricted()
	{
		return false;
	}

	/** Build setting: whether the viewer's long-press menu is left out. */
	public static boolean isContextMenuDisabled()
	{
		return false;
	}
}
