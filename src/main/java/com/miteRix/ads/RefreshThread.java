package com.miteRix.ads;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Loads an ad off the UI thread and hands the result to uiHandler. Every path ends with refreshing
 * cleared, either here or in PlaceAdRunnable.
 */
final class RefreshThread extends Thread
{	
	final MiteRixAdView adView;
	RefreshThread(MiteRixAdView parent) { 
		this.adView = parent; 
    }
    public final void run()
	{
	    try {
	    	Context c = this.adView.getContext();
	         AdItem adItem = null;
                    // Forces mode 1 on every refresh, so prepareAds always takes the plain
                    // campaign request.
                    AdConfig.mode = 1;
                    this.adView.context = this.adView.getContext();
                    AdConfig.initialize(this.adView.context);
	       	        this.adView.loadAd();
	       	        System.gc();
	       	     // adState is static, so another view's refresh running at the same time can
	       	     // change it between loadAd and this check.
	       	     if (MiteRixAdView.adState == 0) {
			      adItem = this.adView.adUnits[this.adView.currentAdIndex];
			     }
			     else {
			      Log.d("miteRix", "no ad was found - set visiability GONE");
			      // After one failed load the view stays hidden until an ad arrives, since nothing
			      // clears this flag.
			      this.adView.setHideWhenNoAd();
			    }
			
			if (adItem != null) {
				// Update the UI by sending it a message on the Handler
				synchronized (this) {
					MiteRixAdView.adShown[this.adView.currentAdIndex] = true;
					boolean firstAd = this.adView.adContainer == null;  // first ad for this MiteRixAdView
					// The view's own visibility is used; getVisibility would report GONE while no
					// ad is loaded.
					int visibility = this.adView.getSuperVisibility();  // visibility as set, ignoring hide-when-no-ad
					// Create the new ad container
					final AdButton button = new AdButton(adItem,c);
					button.setBackgroundColor(this.adView.getBackgroundColor());
					button.setTintColor(this.adView.getTextColor());
                    button.setVisibility(visibility);
                    // The ad height is fixed at 53 pixels whatever the screen density.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,53);
                    button.setLayoutParams(layoutParams);
					// Now do the actual adding
					MiteRixAdView.uiHandler.post(new PlaceAdRunnable(this, button,visibility,firstAd));
				}
			}
			else
			{
				this.adView.refreshing = false;
			}
				
		} catch (Exception e) {
			// Log and reset so a later refresh can run
			Log.e("miteRix", "Unhandled exception refreshing an Ad.", e);
			this.adView.refreshing = false;
		}
	}
}
