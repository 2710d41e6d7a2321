package com.bradabex.codebase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradabex.codebase.util.AsyncImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The custom view for Carousel
 *
 */
public class CarouselView extends RelativeLayout {

    // Handle to the view pager
	protected ViewPager carouselContent;
	
	// Handle to these items
	protected ArrayList<?> items;
	
	// Handle to this view
	protected CarouselView thisCarouselView;
	
	// Carousel Fragment
	protected BaseScreenFragment parentFragment;
	
    /**
     * Constructors for the Carusel View
     */
    public CarouselView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public CarouselView(Context context) 
    {
        super(context);
    }
    
    /**
     * Sets the images of the carousel
     * 
     * @param items The array of images
     * @param parentFragment The fragment handling clicks on images
     */
    public void setImages(ArrayList<?> items, BaseScreenFragment parentFragment)
    {
    	// Kept so the image-load callback can resize the whole carousel. setImages must run after
    	// the layout is inflated, because it looks up the pager and both arrows by id.
    	thisCarouselView = this;
    	// Items are either image path strings, or maps keyed by pixel widths as numeric strings
    	// with an optional "url". The adapter reads this list on every page.
    	this.items = items;
    	
    	// Receives clicks on map items that have a non-empty "url".
    	this.parentFragment = parentFragment;
    	
    	// Get the images of the view pager
    	carouselContent = (ViewPager) findViewById(R.id.carouselContent);
    	
    	// Make the adapter
    	CarouselAdapter adapter = new CarouselAdapter();
    	carouselContent.setAdapter(adapter);
    	
    	// Get the left/right nav arrows
    	TextView prevArrow = (TextView) findViewById(R.id.carousel_left);
    	TextView nextArrow = (TextView) findViewById(R.id.carousel_right);
    	
    	// Get the font for the arrows
 	 	String prevChar = AppConfig.getInstance().getString(
 			 "carouselSettings.prevImage");
 	 	// The config values may be HTML entities; fromHtml turns them into the glyph characters.
 	 	String nextChar = AppConfig.getInstance().getString(
		 			 "carouselSettings.nextImage");
 	 	String prevString = Html.fromHtml(prevChar).toString();
 	 	String nextString = Html.fromHtml(nextChar).toString();
 	 	// The arrow glyphs only render correctly with this typeface.
 	 	Typeface fontAwesome = FontMap.getInstance().getTypeface(
 	 			 this.getContext(), "FontAwesome.otf");
 	 	
 	 	// Set them
 	 	prevArrow.setText(prevString);
 	 	prevArrow.setTypeface(fontAwesome);
 	 	nextArrow.setText(nextString);
 	 	nextArrow.setTypeface(fontAwesome);

 	 	// Hide the first arrow
 	 	prevArrow.setVisibility(View.INVISIBLE);
 	 	
 	 	// Hide the next arrow if there is only one item
 	 	if (items.size() <= 1)
 	 		nextArrow.setVisibility(View.INVISIBLE);
 	 	
 	 	// Get the indicator color to use
 	 	String indicatorColor = AppConfig.getInstance().getString(
			"carouselSettings.indicatorColor");
         
        // If the user requested a specific indicator color
        if (indicatorColor != null)
        {
        	// Set these properties
        	prevArrow.setTextColor(Color.parseColor(indicatorColor));
        	// Color.parseColor throws IllegalArgumentException on a value it cannot parse.
        	nextArrow.setTextColor(Color.parseColor(indicatorColor));
        }
 	 	
        // Local copies
        final int itemsSize = items.size();
        // These are final copies for the listener. itemsSize is fixed here, so later changes to
        // the list do not change arrow logic.
        final ViewPager finalCarouselContent = carouselContent;
        
        // Handle page change events
	 	carouselContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(final int position) 
			{
				final TextView prevArrow = (TextView) 
						findViewById(R.id.carousel_left);
				final TextView nextArrow = (TextView) 
						findViewById(R.id.carousel_right);

				// Example with 3 items: position 0 shows only next, position 1 shows both,
				// position 2 shows only prev.
				final boolean showPrev = (position > 0);
				final boolean showNext = (position < (itemsSize - 1));
 	 		
				// Animate the carousel arrows open
			 	if (showPrev) {
 	 	 		        	 		
 	 	 		    // The first arrow starts hidden, so it is shown before it slides in.
 	 	 		    prevArrow.setVisibility(View.VISIBLE);
					Animation toggleArrow = new Animation()
 	 		{
 	 			// The width is captured once, when the animation is created.
 	 			int width = prevArrow.getWidth();
 	 		
 	 			protected void applyTransformation(float interpolatedTime, 
					Transformation t)
 	 			{
 	 				LayoutParams params = (LayoutParams) prevArrow.getLayoutParams();
 	 				// The margin goes from -width to 0. With width 40 it is -40 at start, -20
 	 				// halfway and 0 at the end, so the arrow slides in from the left edge.
 	 				params.leftMargin = ((int)(width * interpolatedTime)) -width;
 	 				prevArrow.setLayoutParams(params);
 	 			}
 	 		};

 	 		toggleArrow.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationEnd(Animation animation) 
 	 		    {
					// Reset back to visible
					LayoutParams params = (LayoutParams) prevArrow.getLayoutParams();
					// Snaps exactly to 0, since the interpolated value is truncated to int.
					params.leftMargin = 0;
					prevArrow.setLayoutParams(params);
 	 		    }
 	 		    @Override
				public void onAnimationRepeat(Animation animation) {}
 	 		    @Override
				public void onAnimationStart(Animation animation) {}
 	 		});
 	 		// Keeps the end state after the animation finishes.
 	 		toggleArrow.setFillAfter(true);
 	 		// Slide-in takes 200 ms; slide-out below takes only 10 ms.
 	 		toggleArrow.setDuration(200);
 	 		prevArrow.startAnimation(toggleArrow);	 		        	 	
 	 		}
 	 		 	
			// Animate the carousel arrows open
 	 		if (showNext) {
 	 		
				Animation toggleArrow = new Animation()
 	 		{
 	 			int width = nextArrow.getWidth();
 	 		
 	 			protected void applyTransformation(float interpolatedTime, 
					Transformation t)
 	 			{
 	 				LayoutParams params = (LayoutParams) nextArrow.getLayoutParams();
 	 				// Same slide-in as the left arrow, using rightMargin on the right edge.
 	 				params.rightMargin = ((int)(width * interpolatedTime)) -width;
 	 				nextArrow.setLayoutParams(params);
 	 			}
 	 		};

 	 		toggleArrow.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationEnd(Animation animation) 
 	 		    {
					// Reset back to visible
					LayoutParams params = (LayoutParams) nextArrow.getLayoutParams();
					params.rightMargin = 0;
					nextArrow.setLayoutParams(params);
 	 		    }
 	 		    @Override
				public void onAnimationRepeat(Animation animation) {}
 	 		    @Override
				public void onAnimationStart(Animation animation) {}
 	 		});
 	 		toggleArrow.setFillAfter(true);
 	 		toggleArrow.setDuration(200);
 	 		nextArrow.startAnimation(toggleArrow);	 		        	 	 	
 	 		}
			
 	 	}
 	 	
 		// When a drag starts, visible arrows are pushed off at once; onPageSelected slides the
 		// needed ones back in.
 		@Override
				public void onPageScrollStateChanged(int state) 
 	 	{
			// If we're scrolling
 	 		if (state == ViewPager.SCROLL_STATE_DRAGGING) 
			{
 	 			final TextView prevArrow = (TextView)
 	 					findViewById(R.id.carousel_left);
 	 			final TextView nextArrow = (TextView)
 	 					findViewById(R.id.carousel_right);
 	 		
 	 			// Uses the page current before the drag moves it.
 	 			final boolean showPrev = (finalCarouselContent.getCurrentItem() > 0);
 	 			final boolean showNext = (finalCarouselContent.getCurrentItem() 
 	 					< (itemsSize - 1));
 	 		
				// Animate the carousel arrows close
 	 		if (showPrev) {
 	 		        	 
				Animation toggleArrow = new Animation()
 	 		{
 	 			int width = prevArrow.getWidth();
 	 		
 	 			protected void applyTransformation(float interpolatedTime, 
					Transformation t)
 	 			{
 	 				LayoutParams params = (LayoutParams) prevArrow.getLayoutParams();
 	 				// The margin goes from 0 to -width, the reverse of the slide-in.
 	 				params.leftMargin = -((int)(width * interpolatedTime));
 	 				prevArrow.setLayoutParams(params);
 	 			}
 	 	
 	 		};
 	 		 	
 	 		toggleArrow.setAnimationListener(new Animation.AnimationListener() 
			{
				// The width is captured when the listener is created, for the final position.
				int width = prevArrow.getWidth();
 	 		 	
 	 	  		@Override
				public void onAnimationEnd(Animation animation) 
 	 		    {
 	 		       // Hide the view
					LayoutParams params = (LayoutParams) prevArrow.getLayoutParams();
					// Parks the arrow fully off the edge by its own width.
					params.leftMargin = -width;
					prevArrow.setLayoutParams(params);
 	 		    }
 	 		    
 	  		@Override
				public void onAnimationRepeat(Animation animation) {}
 	 		    
 	  		@Override
				public void onAnimationStart(Animation animation) {}
 	 		});
 	 		toggleArrow.setFillAfter(true);
 	 		// Only 10 ms, so the arrow leaves almost at once.
 	 		toggleArrow.setDuration(10);
 	 		prevArrow.startAnimation(toggleArrow);	 		        	 	
 	 		}
 	 		
				// Animate the carousel arrows close
 	 		if (showNext) {
 	 		
				Animation toggleArrow = new Animation()
 	 		{
 	 			int width = nextArrow.getWidth();
 	 		
 	 			protected void applyTransformation(float interpolatedTime, 
					Transformation t)
 	 			{
 	 				LayoutParams params = (LayoutParams) nextArrow.getLayoutParams();
 	 				params.rightMargin = -((int)(width * interpolatedTime));
 	 				nextArrow.setLayoutParams(params);
 	 			}
 	 	
 	 		};
 	 		 	
 	 		toggleArrow.setAnimationListener(new Animation.AnimationListener() 
			{
				int width = nextArrow.getWidth();
 	 		 	
 	 	  		@Override
				public void onAnimationEnd(Animation animation) 
 	 		    {
 	 		       // Hide the view
					LayoutParams params = (LayoutParams) nextArrow.getLayoutParams();
					params.rightMargin = -width;
					nextArrow.setLayoutParams(params);
 	 		    }
 	 		    
 	  		@Override
				public void onAnimationRepeat(Animation animation) {}
 	 		    
 	  		@Override
				public void onAnimationStart(Animation animation) {}
 	 		});
 	 		toggleArrow.setFillAfter(true);
 	 		toggleArrow.setDuration(10);
 	 		nextArrow.startAnimation(toggleArrow);	 		        	 	
 	 		}

 	 		}
 	 	}

		@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{}
	});
 	 	
 	// Notify only after the page listener is attached.
 	adapter.notifyDataSetChanged();
    }
    
    /**
     * A simple adapter to just initate pager view with images
     */
    private class CarouselAdapter extends PagerAdapter 
    {
    	
    	/**
    	 * Gets the number of pages to display
    	 * 
    	 * @return The size of the images that were passed in
    	 */
        @Override
        public int getCount() 
        {
            // Zero pages until setImages supplies items.
            return items != null ? items.size() : 0;
        }

        /**
         * Creates and returns an imageview with the specified image
         * 
         */
        @Override
        public Object instantiateItem(View collection, int position) 
        {
    		// Get the width of the screen
    		final int screenWidth;
    		WindowManager wm = (WindowManager)
    				CarouselView.this.getContext().getSystemService(Context.WINDOW_SERVICE);
    		Display display = wm.getDefaultDisplay();
    		// Screen width drives both the choice of image size and the scaled carousel height.
    		screenWidth = display.getWidth();

        	// We use a string for easy parsing
            String imagePath = null;
            
            Object item = items.get(position);
            
            // Init image view
            ImageView imageView = new ImageView(
                    CarouselView.this.getContext());
            
            // Make sure image iews can scale
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            // If we are dealing with a variety of image sizes
            if (item instanceof Map)
            {
                // Get a list of keys and sort them
                Map<String, Object> itemMap = (Map<String, Object>) item;
                // Only keys that parse as integers are width candidates; "url" and other text keys
                // are skipped.
                ArrayList<Integer> keys = new ArrayList<Integer>();
                String largestKey = null; 
                for (String key : itemMap.keySet())
                {
                    try {
                        keys.add(Integer.parseInt(key));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                // Sorted, then reversed, so widths run from highest to lowest.
                Collections.sort(keys);
                Collections.reverse(keys);
                
                // Go through each key going from highest to lowest
                // and find the smallest one that is still larger than the
                // screen size, falling back to the largest one
                for (Integer key : keys)
                {
                    // The first key, the largest, is taken as a fallback. Every later key above
                    // the screen width replaces it, so the last such key is the smallest one above
                    // the screen. Example: keys 1080, 640, 320 give 640 on a 600 px screen, 1080
                    // on a 720 px screen, and 1080 on a 1200 px screen. With no numeric keys,
                    // imagePath stays null and the page shows an empty ImageView.
                    if (largestKey == null || key > screenWidth)
                        largestKey = key.toString();
                }
                
                // If the largest key is not null
                if (largestKey != null)
                {
                    // Get the path for this version
                    imagePath = itemMap.get(largestKey).toString();
                    
                    // If there is a defined action to be performed when clicking this image
                    if (itemMap.get("url") != null && !"".equals(itemMap.get("url")))
                    {
                        // Make the current item map final for scope
                        final Map<String, Object> clickItem = itemMap;
                        
                        // Set an on click listener to no more than starting up the Url
                        imageView.setOnClickListener(new View.OnClickListener() 
                        {   
                            @Override
                            public void onClick(View v) {
                                // The whole item map is handed to the fragment to decide the
                                // navigation.
                                parentFragment.navigateOnClick(clickItem, null);
                            }
                        });
                    }
                }
            }
            // We are dealing with a simple list of images strings
            else
            {
                // Non-map items are cast to String; any other type throws ClassCastException.
                imagePath = (String) item;
            }
            
            // Continue as long as there is been a valid image path
            if (imagePath != null)
            {         
                // If the iamge doesn't start with http - we assume it's local
                if (!imagePath.startsWith("http"))
                {
                    // Set it as a drawable image
                    imageView.setImageDrawable(ResourceMap.getInstance().getDrawableByName(
                            CarouselView.this.getContext(), imagePath));
                }
                
                // Else it is an actual URL
                else
                {           
                    // Remote images are cached both in memory and on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .build();
                                    
                    // Init ImageLoader
                    if (!ImageLoader.getInstance().isInited()) {
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                                .Builder(CarouselView.this.getContext())
                                .build();
                        ImageLoader.getInstance().init(config);
                    }
                                    
                    // Load it with image loader
                    AsyncImage.drawImageView(null, imageView, imagePath, 
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) 
                            {
                                // Get height and width
                                int width = loadedImage.getWidth();
                                // Example: a 540 x 300 image on a 1080 px screen gives ratio 2.0
                                // and a height of 600. Each loaded image resets the carousel
                                // height, so the last one to finish decides it.
                                int height = loadedImage.getHeight();
                                
                                // Calculate ratio of boundary to image
                                float ratio = screenWidth / (float) width;
                                
                                // Determine how much to scale height based on ratio of width to boundary
                                float scaledHeight = (float) height * ratio;
                                
                                // Update view
                                ViewGroup.LayoutParams layout = thisCarouselView.getLayoutParams();
                                layout.height = (int) scaledHeight;
                                thisCarouselView.setLayoutParams(layout);
                                
                                // Debug data
                                Log.d("carousel", "width = " + width);
                            }
                    });
                    
                }
            }                   
            
            // Add this item to the carousel view if we have a valid imageView
            if (imageView != null)
                CarouselView.this.carouselContent.addView(imageView);
            
            // The ImageView itself is the page key that isViewFromObject compares against.
            return imageView;
        }

        /**
         * Removes an object from a collection
         */
        @Override
        public void destroyItem(View collection, int position, Object view) 
        {
            ((ViewPager) collection).removeView((View) view);
        }

        /**
         * Determines whether a page View is associated with a specific key 
         * object as returned by instantiateItem(View, int). This method 
         * is required for a PagerAdapter to function properly.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) 
        {
            // Identity comparison, since instantiateItem returns the view itself.
            return view == ((View) object);
        }

        /**
         * No pager state is saved across restores.
         */
        @Override
        public Parcelable saveState(){ return null; }
    }
}
