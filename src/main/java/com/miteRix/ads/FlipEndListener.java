/*
 * Waits for the first half of a flip animation to end, then posts an AdFlipper for the new button
 * onto the ad view's message queue so that the second half runs. Start and repeat events are
 * ignored.
 */
package com.miteRix.ads;

import android.view.animation.Animation;

final class FlipEndListener implements Animation.AnimationListener {
    private MiteRixAdView adView;
    private final AdButton button;
	FlipEndListener(MiteRixAdView adView, AdButton button) {
		this.adView = adView;
        this.button = button;
    }
	@Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    public final void onAnimationEnd(Animation animation) {
    	adView.post(this.adView.new AdFlipper(button));
    }
}
