package com.miteRix.ads;

import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

// Places a new ad into the view, fading it in or flipping away the old one.
final class PlaceAdRunnable implements Runnable 
{
    private final AdButton button;
    private final int visibility;
    private final boolean firstAd;
    private RefreshThread owner;
    PlaceAdRunnable(RefreshThread owner, AdButton button, int visibility, boolean firstAd) {
        this.owner = owner;
        this.button = button;
        this.visibility = visibility;
        this.firstAd = firstAd;
    }
    /**
     * Runs on the UI thread. refreshing is always cleared in finally, so a failure here does not
     * stop later refreshes.
     */
    public final void run() {
        try {
            owner.adView.addView(button);
            if (visibility == View.VISIBLE)
            {
                // Animate away the old child
                if (firstAd) {
                    // Fade the ad in from nothing on the first ad on this MiteRixAdView
                    owner.adView.adContainer = button;
                    // The fade runs only when attached to a window; otherwise the ad just appears.
                    if (owner.adView.attachedToWindow) {
                        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(233);
                        fadeIn.startNow();
                        fadeIn.setFillAfter(true);
                        fadeIn.setInterpolator(new AccelerateInterpolator());
                        owner.adView.startAnimation(fadeIn);
                    }
                }
                else {
                    // Animate from the old ad to the new one
                    final MiteRixAdView parentAdView = owner.adView;
                    // Hide the next ad until the flip shows it
                    button.setVisibility(View.GONE);

                    final float centerX = parentAdView.getWidth() / 2.0f;
                    final float centerY = parentAdView.getHeight() / 2.0f;

                    // First half of the flip: turns the view from flat to -90 degrees, then
                    // FlipEndListener swaps in the new ad.
                    final FlipAnimation flip = new FlipAnimation(0, -90.0f, centerX, centerY, (-0.4f * parentAdView.getWidth()), true);
                    flip.setDuration(700);
                    flip.setFillAfter(true);
                    flip.setInterpolator(new AccelerateInterpolator());
                    flip.setAnimationListener(new FlipEndListener(parentAdView, button));
                    parentAdView.startAnimation(flip);
                }
			} else {
				// When not visible the ad is stored without animation, so it shows as soon as the
				// view is made visible; the ad it replaces is removed.
				owner.adView.removeView(owner.adView.adContainer);
				owner.adView.adContainer = button;
			}
		} catch (Exception ex) {
			 Log.e("miteRix", "Unhandled exception placing MiteRixAdContainer into MiteRixAdView.", ex);
		}finally {
			owner.adView.refreshing = false;
		}
     }
}
