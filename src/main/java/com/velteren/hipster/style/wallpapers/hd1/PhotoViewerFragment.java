package com.velteren.hipster.style.wallpapers.hd1;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one photo in the pager, with its title and caption in a sliding panel.
 */
public class PhotoViewerFragment extends Fragment
{
	/**
	 * Static, so every instance uses the loader from the most recent newInstance call.
	 */
	private static PhotoLoader loader = null;
	
	    String filename;
	private PhotoPagerImageView imageView = null;
	
	private boolean hasTitleOrCaption;
	/**
	 * True unless the context menu is disabled. The view is registered for a context menu only
	 * when both this flag and contextMenuEnabled are set.
	 */
	private boolean contextMenuAllowed = !MarketUtils.isContextMenuDisabled();
	private boolean contextMenuEnabled = true;
	private boolean captionVisible = true;
	private boolean captionAnimating = false;
	private String title = "";
	private String caption = "";

	/**
	 * Create a new instance of PhotoViewerFragment with the photo, title and
	 * caption as arguments.
	 */
	static PhotoViewerFragment newInstance(String photo, String title, String description, boolean bCaptionVisible, PhotoLoader loaderIn)
	{
		PhotoViewerFragment f = new PhotoViewerFragment();

		Bundle args = new Bundle();
		args.putString("filename", photo);
		args.putString("title", title);
		args.putString("caption", description);
		// This key must be spelled exactly the same in onCreate, onSaveInstanceState and
		// onCreateView.
		args.putBoolean("initial_caption_visibiliity", bCaptionVisible);
		f.setArguments(args);
		
		loader = loaderIn;
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get the parameters from the bundle
	    filename = (getArguments() != null) ? getArguments().getString("filename") : "missing.png";
	    title = (getArguments() != null) ? getArguments().getString("title") : "";
	    caption = (getArguments() != null) ? getArguments().getString("caption") : "";
	    captionVisible = (getArguments() != null) ? getArguments().getBoolean("initial_caption_visibiliity") : true;
	    
	    // A saved value overrides the argument, so a caption toggled by the user survives
	    // recreation.
	    if (savedInstanceState != null)
	    {
	    	captionVisible = savedInstanceState.getBoolean("initial_caption_visibiliity", captionVisible);
	    }
	    
		// The caption panel is only shown when there is a title or caption to show.
		hasTitleOrCaption = !(title.equals("") && caption.equals(""));
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    super.onSaveInstanceState(savedInstanceState);
	    
	    if (savedInstanceState != null)
	    {
		    savedInstanceState.putBoolean("initial_caption_visibiliity", captionVisible);
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// This view holds a PagerImageView.
		
		View v = (inflater != null) ? inflater.inflate(R.layout.fragment_photo_viewer, container, false) : null;
		if (v != null)
		{
			imageView = (PhotoPagerImageView)v.findViewById(R.id.photo);
			
			// Reset the touch image view for re-use.
			imageView.resetView();
			
			// Set the resource to the default.
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			
			// Tag the image view with the filename.
			PhotoLoadRequest loadRequest = new PhotoLoadRequest(imageView, filename);
			// The filename tag remains only while the photo has still to arrive through
			// loadRequest. A result returned at once clears it below.
			imageView.setTag(filename);

		    BitmapDrawable bitmapDrawable = (loader != null) ? loader.loadPhoto(filename, loadRequest) : null;
		    if (bitmapDrawable != null)
		    {
				imageView.setImageBitmapReset(bitmapDrawable.getBitmap());
				
				// Clear the tag so we don't re-load.
				imageView.setTag(null);
		    }
		    
		    if (contextMenuAllowed && contextMenuEnabled)
		    {
		        // Register the view for a context menu.
		        registerForContextMenu(v);
		    }
		    
		    {
			    TextView titleTextView = (TextView)v.findViewById(R.id.title);
			    if (titleTextView != null)
			    {
			    	titleTextView.setText(title);
			    }
		    }
		    
		    {
			    TextView captionTextView = (TextView)v.findViewById(R.id.caption);
			    if (captionTextView != null)
			    {
			    	// The caption is parsed as HTML, while the title is shown as plain text.
			    	captionTextView.setText(Html.fromHtml(caption));
			    }			    
		    }
		    
		    if (savedInstanceState != null)
		    {
		    	captionVisible = savedInstanceState.getBoolean("initial_caption_visibiliity", captionVisible);
		    }
		    
		    SlidingPanel textHolder = (SlidingPanel) v.findViewById(R.id.textHolder);
		    if (textHolder != null)
		    {
			    boolean visible = captionVisible;
				// Only show the panel when there is a title or caption.
			    visible = (visible && hasTitleOrCaption);
			    textHolder.setPanelVisible(visible, false);
		    }
		}
		
		return v;
	}
	

	@Override
	public void onDestroyView()
	{
		if (imageView != null)
		{
			// Release the drawables used by the image view.
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			// Dropped so that getImageView returns null once the view is gone.
			imageView = null;
		}
		
		super.onDestroyView();
	}
	
	public final void setCaptionVisible(boolean bVisible, boolean bAnimate)
	{
		// Stored even without a view, so a later onCreateView or onSaveInstanceState uses it.
		captionVisible = bVisible;
		
		View v = getView();
		if (v != null)
		{
			captionAnimating = false;
			
		    SlidingPanel textHolder = (SlidingPanel)v.findViewById(R.id.textHolder);
		    if (textHolder != null)
		    {
			    boolean visible = captionVisible;
				// Only show the panel when there is a title or caption.
			    visible = (visible && hasTitleOrCaption);
			    
			    textHolder.setPanelVisible(visible, bAnimate);
		    }
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	public final PhotoPagerImageView getImageView()
	{
		return imageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
}
