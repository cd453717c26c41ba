package com.alvovan.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer 
{
	private static float minScale = 0.75f;
	
	/**
	 * position is the page's offset from the current page, in page widths.
	 */
	@Override
	public void transformPage(final View view, final float position) 
	{
		final int pageWidth = view.getWidth();
		if (position < -1) 			// [-Infinity,-1)
		{ 		
            // This page is way off-screen to the left.
			view.setAlpha(0);
		} 
		else if (position <= 0) 	// [-1,0]
		{ 
			// Use the default slide transition when moving to the left page
			view.setAlpha(1);
			// Resets the values set in the (0,1] branch, because the same view passes through both
			// branches.
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} 
		else if (position <= 1) 	// (0,1]
		{ 
            // Fade the page out.
			view.setAlpha(1 - position);
			// Counteract the default slide transition
			view.setTranslationX(pageWidth * -position);
			// Scale the page down (between minScale and 1)
			final float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
			// At position 0.5, scale is 0.75 + 0.25 * 0.5 = 0.875 and alpha is 0.5.
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} 
		else 						// (1,+Infinity]
		{
            // This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}
}
