package com.miteRix.ads;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flip animation that rotates a view around the Y axis.
 */
final class FlipAnimation extends Animation {

    /**
     * The Camera Instance class 
     */
    private Camera camera;

    /**
     * The actual degree of start
     */
    private final float fromDegrees;

    /**
     * The actual degree to end
     */
    private final float toDegrees;

    /**
     * The actual margin of center for the x axis
     */
    private final float centerX;

    /**
     * The actual margin of center for the y axis
     */
    private final float centerY;

    /**
     * The actual margin of depth
     */
    private final float depth;

    /**
     * a boolean flag that indicates whether to reverse the animation
     */
    private final boolean reverse;

    /**
     * Constructor 
     * @param fromDegrees degrees to start with
     * @param toDegrees degrees to finish with
     * @param centerX margin of center for the x axis
     * @param centerY margin of center for the y axis 
     * @param depth depth to work with
     * @param reverse a boolean flag that indicates if to reverse the animation
     */
    public FlipAnimation(float fromDegrees, float toDegrees,
            float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    /**
     * Initializes the animation and creates the camera.
     * @param width 
     * @param height 
     * @param parentWidth 
     * @param parentHeight 
     */
    @Override
    public final void initialize(final int width, final int height,
            final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    /**
     * Rotates around the Y axis while translating along the Z axis.
     * @param interpolatedTime the interpolated time of the animation.
     * @param t the transformation whose matrix is updated.
     */
    @Override
    protected final void applyTransformation(final float interpolatedTime,
            final Transformation t) {
        // Degrees are interpolated linearly: from 0, to 90 at interpolatedTime 0.5 gives 45.
        final float fromDeg = fromDegrees;
        float degrees = fromDeg + (toDegrees - fromDeg) * interpolatedTime;
        final float cx = centerX;
        final float cy = centerY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's translation and rotation from accumulating on the
        // shared camera.
        camera.save();
        if (reverse) {
            // In reverse mode the view recedes from depth 0 to the full depth; otherwise it moves
            // from the full depth back to 0 at the end.
            camera.translate(0, 0, depth * interpolatedTime);
        } else {
            camera.translate(0, 0, depth * (1 - interpolatedTime));
        }

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // The pre- and post-translate pair makes the rotation pivot at (centerX, centerY) instead
        // of the view's top-left corner.
        matrix.preTranslate(-cx, -cy);
        matrix.postTranslate(cx, cy);
    }

}
