/*
 * Stand-in for an ad network's banner: the app's ad slot shows this plain placeholder with the word
 * "Ad". It fetches and shows no ads; it only keeps the state its host activity hands it.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView
{
	private boolean paused = false;
	private boolean destroyed = false;

	public AdBanner(Context context)
	{
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setPadding(0, 16, 0, 16);
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}

	public void destroy()
	{
		destroyed = true;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}
}
