/*
 * Builds the action bar's drop-down of sections and acts on a pick through a switch on its
 * positions. setUpNavigation installs one Navigation as both the list's adapter and its listener,
 * but only for the "list" type. selectCategory then moves the shown entry, and does nothing
 * outside list mode. handleOptionsItem answers the About item by showing dialog 0.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar's sections: the gallery, then the store links Market54459 and Market54475.
 */
public final class ActionBarHelper
{
	/**
	 * Positions in R.array.sections; the three must follow that array's order.
	 */
	private static final int GALLERY = 0;
	private static final int MARKET_54459 = 1;
	private static final int MARKET_54475 = 2;

	public static final class NavigationFactory
	{
		public Navigation create(Context context, String type)
		{
			return new Navigation(context, type);
		}
	}

	/** The sections' drop-down list and what picking one does. */
	public static final class Navigation extends ArrayAdapter<CharSequence> implements ActionBar.OnNavigationListener
	{
		private final Context context;
		private final String type;

		/**
		 * The entries are read from R.array.sections, so an extra string would show an entry that
		 * onNavigationItemSelected declines through its default case.
		 */
		Navigation(Context context, String type)
		{
			super(context, R.layout.sherlock_spinner_item, context.getResources().getTextArray(R.array.sections));
			setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			this.context = context;
			this.type = type;
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId)
		{
			// The list reports its selection when it is set up: the shown section opens nothing.
			if (context instanceof Activity && itemPosition == getCategoryIndex((Activity) context))
			{
				return true;
			}
			switch (itemPosition)
			{
				case GALLERY:
					ActivityLauncher.start((Activity) context, new Intent(context, Gallery58680.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					break;
				case MARKET_54459:
					new Market54459().runIntent(context);
					break;
				case MARKET_54475:
					new Market54475().runIntent(context);
					break;
				default:
					return false;
			}
			return true;
		}
	}

	private ActionBarHelper()
	{
	}

	public static void setUpNavigation(ActionBar actionBar, boolean showTitle, Navigation navigation)
	{
		actionBar.setDisplayShowTitleEnabled(showTitle);
		// Any other type leaves the bar in its standard mode, where selectCategory changes
		// nothing.
		if ("list".equals(navigation.type))
		{
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(navigation, navigation);
		}
	}

	/** The section an activity belongs to: every screen of this app is the gallery's. */
	public static int getCategoryIndex(Activity activity)
	{
		return GALLERY;
	}

	public static void setUpActionBar(Activity activity, ActionBar actionBar, int categoryIndex)
	{
		selectCategory(actionBar, categoryIndex);
	}

	public static void selectCategory(ActionBar actionBar, int categoryIndex)
	{
		// Example: a categoryIndex of -1, or a bar not in list mode, leaves the selection as it
		// is.
		if (actionBar != null && categoryIndex >= 0 && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
		{
			actionBar.setSelectedNavigationItem(categoryIndex);
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean handleOptionsItem(Activity activity, MenuItem item)
	{
		if (item.getItemId() == R.id.about)
		{
			// Id 0 is the About dialog, the same id ActivitySetup shows on a first start.
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
