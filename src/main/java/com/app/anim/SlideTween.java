/*
 * Eases a sprite from a target set in the constructor back to the startX and startY it read from
 * h() and j(), along a quadratic ease-out curve. The constructor moves the sprite to that target,
 * and each a(y) call then places it according to progress. The tween ends by snapping to the start
 * and calling a() in one of two cases: the sprite reaches or passes home, or the clock f.a_3 moves
 * beyond startTime plus duration.
 */
package com.app.anim;

import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.g;
import com.stickycoding.Rokon.y;

public final class SlideTween extends g
{

    /**
     * Edge values 1 and 3 are private, so outside code can name only left and right.
     */
    public static int EDGE_LEFT = 0;
    public static int EDGE_RIGHT = 2;

    private static int EDGE_TOP = 1;
    private static int EDGE_BOTTOM = 3;

    private long duration;
    private float progress;
    private long startTime;
    private float startX;
    private float startY;
    private float targetX;
    private float targetY;
    private int edge;
    private float distance;

    private SlideTween(y sprite, int edge)
    {
        this.duration = 300L; // Slide animation duration
        this.startTime = f.a_3;
        this.edge = edge;

        this.startX = sprite.h();
        this.startY = sprite.j();

        // An edge value other than these four sets no target and leaves distance at zero, so the
        // sprite stays put until the duration runs out and the final snap.
        if(edge == EDGE_LEFT)
        {
            this.targetX = f.i().m();
            this.distance = targetX - startX;

            sprite.a(targetX);
        }

        if(edge == EDGE_TOP)
        {
            this.targetY = 0 - sprite.m();
            this.distance = startY - targetY;

            sprite.b(targetY);
        }

        if(edge == EDGE_RIGHT)
        {
            this.targetX = 0 - sprite.l();
            this.distance = startX - targetX;

            sprite.a(targetX);
        }

        if(edge == EDGE_BOTTOM)
        {
            this.targetY = f.i().n();
            this.distance = targetY - startY;

            sprite.b(targetY);
        }
    }

    public SlideTween(y sprite, int edge, byte unused)
    {
        this(sprite, edge);
    }

    @Override
    public final void a(y sprite)
    {
        if(f.a_3 > (startTime + duration))
        {
            // Force position
            sprite.c(startX, startY);
            a();
        }
        else
        {
            // Quadratic ease out calculation
            progress = f.a_3 - startTime;
            // progress runs from 0 at startTime to 1 at startTime plus duration; a clock exactly
            // at the end still lands here because the check above is strictly greater-than.
            progress /= duration;

            // The eased offset -d(p-1)^2 + d grows from 0 to d; with d = 100 and p = 0.5 it is 75,
            // so three quarters of the way is covered at half time. Left and bottom subtract it
            // from the target and top and right add it, matching how each distance was signed, so
            // every branch reaches its start value at p = 1.
            if(edge == EDGE_LEFT)
            {
                // Resolve X
                sprite.a(targetX - (-distance * (float) Math.pow(progress - 1, 2) + distance));

                // Have we hit home yet?
                if(sprite.h() <= startX)
                {
                    // Detach animation
                    sprite.a(startX);
                    a();

                    return;
                }
            }

            if(edge == EDGE_TOP)
            {
                // Resolve Y
                sprite.b(targetY + (-distance * (float) Math.pow(progress - 1, 2) + distance));

                // Have we hit home yet?
                if(sprite.j() >= startY)
                {
                    // Detach animation
                    sprite.b(startY);
                    a();

                    return;
                }
            }

            if(edge == EDGE_BOTTOM)
            {
                // Resolve Y
                sprite.b(targetY - (-distance * (float) Math.pow(progress - 1, 2) + distance));

                // Have we hit home yet?
                if(sprite.j() <= startY)
                {
                    // Detach animation
                    sprite.b(startY);
                    a();

                    return;
                }
            }

            if(edge == EDGE_RIGHT)
            {
                // Resolve X
                sprite.a(targetX + (-distance * (float) Math.pow(progress - 1, 2) + distance));

                // Have we hit home yet?
                if(sprite.h() >= startX)
                {
                    // Detach animation
                    sprite.a(startX);
                    a();
                }
            }
        }
    }
}
