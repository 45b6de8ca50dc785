/*
 * Draws a tappable ad button for one AdItem: an optional icon with an indeterminate spinner
 * stacked in the same centred spot, over bitmap backgrounds rebuilt at each non-zero size change.
 * Key, trackball and touch input all go through setPressed, which swaps in the pressed background
 * and remembers the previous one, and through performAction, which calls AdItem.click once per
 * press. clickLocked ties the two halves together: performAction sets it and only the posted work
 * of onAdClickEnd clears it, so a new press is refused until the AdItem reports the click is over.
 * onAdClickStart and onAdClickEnd post their view changes through View.post, so they may be called
 * from any thread.
 */
package com.miteRix.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

final class AdButton extends RelativeLayout implements AdItem.AdClickListener, Animation.AnimationListener {
    private static final Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

    /**
     * May be null; then no listener is registered, no icon or spinner is built, the view is not
     * made focusable or clickable, and performAction does nothing.
     */
    private AdItem adContent;

    /**
     * The three backgrounds are null until the first non-zero size, and again after
     * releaseDrawables or when createButtonDrawable fails.
     */
    private BitmapDrawable normalBackground;
    private BitmapDrawable pressedBackground;
    private BitmapDrawable focusedBackground;
    private ProgressBar progressBar;

    /**
     * True from the moment performAction starts a click until the runnable posted by onAdClickEnd
     * runs; while set, setPressed refuses to enter the pressed state.
     */
    private boolean clickLocked;

    private ImageView iconView;
    /**
     * Only used while building the views in the constructor.
     */
    private int iconMargin;

    public AdButton(AdItem adContent, Context context) {
        super(context);

        this.adContent = adContent;

        normalBackground = null;
        pressedBackground = null;
        focusedBackground = null;
        progressBar = null;
        clickLocked = false;

        if (adContent != null) {
            // Registers this button for the onAdClickStart and onAdClickEnd callbacks.
            adContent.setListener(this);
            setFocusable(true);
            setClickable(true);

            Bitmap image = adContent.getImage();
            iconView = null;                // icon view
            iconMargin = 8;                 // default margin

            if (image != null) {
                // centre the icon vertically within the 53 pixel high content area
                iconMargin = (63 - 10 - image.getHeight()) / 2;

                iconView = new ImageView(context);
                iconView.setImageBitmap(adContent.getImage());
                LayoutParams params = new LayoutParams(image.getWidth(), image.getHeight());
                params.setMargins(iconMargin, iconMargin, 0, iconMargin);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconView.setLayoutParams(params);
                iconView.setId(1);
                addView(iconView);

                // The spinner is a square of the image height with the same margins and centring,
                // so it takes the icon's place; it stays invisible until onAdClickStart shows it.
                LayoutParams progressParams = new LayoutParams(image.getHeight(), image.getHeight());
                progressParams.setMargins(iconMargin, iconMargin, 0, iconMargin);
                progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                progressBar.setId(3);
                progressBar.setLayoutParams(progressParams);
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                addView(progressBar);
            }
        }
        
        // The field initializers below run before this constructor body, so these two assignments
        // decide the starting values; setTintColor also forces the colour opaque.
        setTintColor(Color.WHITE);
        bottomColor = Color.BLACK;
    }
    
    private int bottomColor = Color.BLACK;
    private int tintColor = Color.WHITE;
    
    public final void setTintColor(int tintColor) {
    	// OR-ing in 0xFF000000 discards the given alpha, for example 0x80336699 becomes
    	// 0xFF336699.
    	this.tintColor = tintColor |  0xFF000000;
    	postInvalidate();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bitmap.createBitmap rejects a zero width or height, so a zero size keeps whatever
        // drawables already exist.
        if ((w != 0) && (h != 0)) {
            Rect rect = new Rect(0, 0, w, h);
            normalBackground = createButtonDrawable(rect, Color.WHITE, bottomColor, false);
            // The pressed look uses fixed colours, while the normal and focused looks take
            // bottomColor as their fill.
            pressedBackground = createButtonDrawable(rect, 0xffee7f27, 0xffffb400, false);
            focusedBackground = createButtonDrawable(rect, Color.WHITE, bottomColor, true);
            setBackgroundDrawable(normalBackground);
        }
    }

    @Override
    protected final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            setBackgroundDrawable(focusedBackground);
        }
        else {
            setBackgroundDrawable(normalBackground);
        }
    }

    /**
     * Fills the whole rect with strokeColor, draws a top-to-bottom gradient from fillColor at
     * alpha 127 to opaque fillColor over the top 43.75 percent, then paints the rest solid
     * fillColor; strokeColor therefore only shows through the translucent upper part of the
     * gradient. With focus set, a 3 pixel rounded outline is stroked around the edge.
     */
    private static BitmapDrawable createButtonDrawable(final Rect rect, int strokeColor, int fillColor, boolean focus) {
    	try {
	        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	
	        Paint paint = new Paint();
	        paint.setColor(strokeColor);
	        paint.setAntiAlias(true);
	        canvas.drawRect(rect, paint);

	        int startColor = Color.argb(127, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));
	        int colors[] = {startColor, fillColor};
	        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	        // Worked example: a 64 pixel high button gives (int)(64 * 0.4375) = 28, so rows 0 to
	        // 27 hold the gradient and rows 28 to 63 the solid fill.
	        int gradientBoundary = (int)(rect.height() * 0.4375);
	        gd.setBounds(rect.left, rect.top, rect.right, rect.top + gradientBoundary);
	        gd.draw(canvas);

	        Rect lowerRect = new Rect(rect.left, rect.top + gradientBoundary, rect.right, rect.bottom);
	        Paint lowerPaint = new Paint();
	        lowerPaint.setColor(fillColor);
	        canvas.drawRect(lowerRect, lowerPaint);

	        if (focus) {
	            Paint p = new Paint();
	            p.setAntiAlias(true);
	            p.setColor(0xffee7f27);

	            p.setStyle(Paint.Style.STROKE);
	            p.setStrokeWidth(3);
	            p.setPathEffect(new CornerPathEffect(3));

	            Path path = new Path ();
	            path.addRoundRect(new RectF(rect), 3, 3, Path.Direction.CW);
	            canvas.drawPath(path, p);
	        }

	        return new BitmapDrawable(bitmap);
    	}
    	catch (Throwable t) {
    	}
    	// Any Throwable, out-of-memory included, ends here with null, and setting a null
    	// background leaves the view with none.
    	return null;
    }

    private static void recycleDrawable(BitmapDrawable drawable) {
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Each field is cleared before its bitmap is recycled, so no field is left pointing at a
     * recycled bitmap and a second call does nothing; the next non-zero size change builds new
     * ones.
     */
    final void releaseDrawables() {
        if (normalBackground != null) {
            BitmapDrawable drawable = normalBackground;
            normalBackground = null;
            recycleDrawable(drawable);
        }
        if (pressedBackground != null) {
            BitmapDrawable drawable = pressedBackground;
            pressedBackground = null;
            recycleDrawable(drawable);
        }
        if (focusedBackground != null) {
            BitmapDrawable drawable = focusedBackground;
            focusedBackground = null;
            recycleDrawable(drawable);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Log.isLoggable("miteRix", Log.VERBOSE)) Log.v("miteRix", "onKeyDown: keyCode=" + keyCode);

        // Only DPAD_CENTER and ENTER press the button; every key still goes on to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {        
            setPressed(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (Log.isLoggable("miteRix", Log.VERBOSE)) Log.v("miteRix", "onKeyUp: keyCode=" + keyCode);

        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {        
            // performAction needs the button to be pressed, so a key up without the matching key
            // down does not click.
            performAction();
        }

        // Any key release clears the pressed state, not only the two action keys.
        setPressed(false);

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent event) {
        if (Log.isLoggable("miteRix", Log.VERBOSE)) Log.v("miteRix", "dispatchTrackballEvent: action=" + event.getAction());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {        
            setPressed(true);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A trackball release clicks only while the button holds focus; the pressed state is
            // cleared either way.
            if (hasFocus()) {
                performAction();
            }
            setPressed(false);
        }
        return super.onTrackballEvent(event);
    }
    
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (Log.isLoggable("miteRix", Log.VERBOSE)) Log.v("miteRix", "dispatchTouchEvent: action=" + action + " x=" + ev.getX() + " y=" + ev.getY());
        
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        }
        else if (action == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            // The event is in the button's own coordinates, so its bounds start at 0, 0.
            int left = 0;
            int top = 0;
            int right = getWidth();
            int bottom = getHeight();
            // The bounds are inclusive: on a 200 pixel wide button x = 200 keeps the press, x =
            // 200.5 drops it.
            boolean pressed = !((x < left) || (x > right) || (y < top) || (y > bottom));
            setPressed(pressed);
        }
        else if (action == MotionEvent.ACTION_UP) {
            // Sliding off the button during a move clears the press, so lifting the finger outside
            // does not click.
            if (isPressed()) {
                performAction();
            }
            setPressed(false);
        }
        else if (action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void setPressed(boolean pressed) {
        // A press is refused while clickLocked; a release is always allowed, and a call that would
        // not change the state does nothing.
        if (!(pressed && clickLocked) && (isPressed() != pressed)) {
            Drawable background;
            if (pressed) {
                // The background shown before the press is saved so the release puts it back:
                // pressing while focused saves focusedBackground, and releasing restores it rather
                // than normalBackground.
                savedBackground = getBackground();
                background = pressedBackground;
            }
            else {
                background = savedBackground;
            }
            setBackgroundDrawable(background);
            super.setPressed(pressed);
            invalidate();
        }
    }

    /**
     * Null until the first press.
     */
    private Drawable savedBackground;

    private void performAction() {
        if ((adContent != null) && isPressed()) {
            // The press is released first so the saved background returns before the click starts.
            setPressed(false);
            if (clickLocked == false) {
                // Set before anything else runs so repeated key, trackball or touch releases
                // cannot start a second click.
                clickLocked = true;

                if (iconView != null) {
                    AnimationSet animationSet = new AnimationSet(true);
                    float w = iconView.getWidth() / 2.0f;
                    float h = iconView.getHeight() / 2.0f;

                    // Pivoting at half the icon's width and height keeps the icon centred; it
                    // grows from 1.0 to 1.2 over 0 to 200 ms, then shrinks from 1.2 to 0.001
                    // between 200 and 499 ms.
                    ScaleAnimation scaleAnimationUp = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, w, h);
                    scaleAnimationUp.setDuration(200);
                    animationSet.addAnimation(scaleAnimationUp);

                    ScaleAnimation scaleAnimationDown = new ScaleAnimation(1.2f, 0.001f, 1.2f, 0.001f, w, h);
                    scaleAnimationDown.setDuration(299);
                    scaleAnimationDown.setStartOffset(200);
                    scaleAnimationDown.setAnimationListener(this);
                    animationSet.addAnimation(scaleAnimationDown);

                    final AdButton this_ = this;
                    // The click is posted 500 ms later, just after the shrink ends; the Thread
                    // object is only run as a Runnable from the view's message queue and is never
                    // started as a thread.
                    postDelayed(new Thread() {
                        @Override
                        public final void run() {
                            this_.adContent.click();
                        }
                    }, 500);

                    iconView.startAnimation(animationSet);
                }
                else {
                    // Without an icon there is nothing to animate, so the click happens at once.
                    adContent.click();
                }
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAdClickEnd() {
        final AdButton this_ = this;
        this_.post(new Thread() {
            @Override
            public final void run() {
                if (this_.progressBar != null) {
                    this_.progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
                if (this_.iconView != null) {
                    // A new Matrix is the identity, so the icon's image matrix is reset before it
                    // is shown again.
                    this_.iconView.setImageMatrix(new Matrix());
                    this_.iconView.setVisibility(ImageView.VISIBLE);
                }

                // Cleared last, after the spinner is hidden and the icon restored, so a new press
                // cannot start while the views are still in their busy state.
                this_.clickLocked = false;
            }
        });
    }

    @Override
    public final void onAdClickStart() {
        final AdButton this_ = this;
        this_.post(new Thread() {
            @Override
            public final void run() {
                if (this_.iconView != null) {
                    // The icon is hidden and the spinner shown in its place while the click is in
                    // progress.
                    this_.iconView.setVisibility(ImageView.INVISIBLE);
                }
                if (this_.progressBar != null) {
                    this_.progressBar.setVisibility(ProgressBar.VISIBLE);
                }
            }
        });
    }
}
