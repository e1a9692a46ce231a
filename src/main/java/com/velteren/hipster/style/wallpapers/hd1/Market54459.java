/*
 * Opens a store page for one fixed entry whose link fragment comes from the Market54459_sublink
 * string resource. The store is chosen by MarketUtils checks in a fixed order: Amazon first, then
 * a custom market, and Google Play otherwise. Each branch builds a primary URI and a fallback URI
 * and passes both to MarketUtils.openMarketLink.
 */
package com.velteren.hipster.style.wallpapers.hd1;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market54459
{
    //----------------------------------------------------------------------
    public void runIntent(Context context)
    {
        Resources resources = context.getApplicationContext().getResources();

        String marketSubLink = resources.getString(R.string.Market54459_sublink);

        if (MarketUtils.isAmazonMarket())
        {
            // Use an amazon market link.
            String item = MarketUtils.getAmazonItem(marketSubLink);
            
            // An empty item means the sub-link gave no Amazon item, so no URI is built and only
            // the toast is shown.
            if (item.length() > 0)
            {
                String marketURI = "amzn://apps/" + item;

                // If fails, point at the website.
                String backupURI = "http://www.amazon.com/gp/mas/dl/" + item;
                MarketUtils.openMarketLink(context, marketURI, backupURI);
            }
            else
            {
                // The item has not been configured properly.
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else if (MarketUtils.isCustomMarket())
        {
            String item = MarketUtils.getCustomMarketLink(context, marketSubLink);
            
            // A null or empty custom link opens nothing and, unlike the Amazon branch, shows no
            // toast.
            if (item != null)
            {
                if (!item.equals(""))
                {
                    MarketUtils.openMarketLink(context, item, item);
                }
            }
        }
        else
        {
            // Point at the Google Play market by default.
            String marketURI = "market://" + marketSubLink;
            
            final boolean legacyLink = (marketSubLink.startsWith("details?") || marketSubLink.startsWith("developer?"));
            String backupURI = legacyLink ? "http://play.google.com/store/apps/" + marketSubLink : "http://play.google.com/store/" + marketSubLink;
            
            MarketUtils.openMarketLink(context, marketURI, backupURI);
        }
    }
}
