/*
 * Cycles a sprite value between 0 and 1. Each a(y) call reads the value from A(), moves it by the
 * time since the previous call divided by duration, and writes it back with j. Direction flips at
 * either bound, and each bound hit lowers remaining. Once remaining is zero, the next call flushes
 * the optional Binding and calls a() instead of stepping.
 */
package com.app.anim;

import com.app.core.Binding;
import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.g;
import com.stickycoding.Rokon.y;

public final class AlphaPulse extends g
{

    private float step;
    private float position;
    private long lastTime;
    private long now;
    private long elapsed;
    private int duration;
    private boolean reversing;
    private int remaining;
    private Binding target;

    public AlphaPulse()
    {
        this(false, null);
    }

    public AlphaPulse(boolean reverse, Binding target)
    {
        super();

        if(target != null)
        {
            this.target = target;
        }
        else
        {
            this.target = null;
        }

        this.duration = 300;
        this.remaining = 1;
        this.reversing = reverse;
        // Seeding lastTime here makes the first step measure from construction, not from zero.
        this.lastTime = f.u();
    }

    @Override
    public final void a(y sprite)
    {
        if(remaining == 0)
        {
            if(target != null)
            {
                target.flush();
            }

            a();
        }
        else
        {
            this.now = f.u();
            this.elapsed = now - lastTime;
            // With duration 300, 150 elapsed units give a step of 0.5, half of the 0 to 1 range.
            this.step = (float) elapsed / duration;
            this.position = sprite.A();

            if(reversing)
            {
                position -= step;
            }
            else
            {
                position += step;
            }

            if(position <= 0)
            {
                position = 0;
                reversing = false;

                // A negative count is never lowered, so it would never reach zero.
                if(remaining >= 0)
                {
                    remaining--;
                }
            }

            if(position >= 1)
            {
                position = 1;
                reversing = true;

                if(remaining >= 0)
                {
                    remaining--;
                }
            }

            sprite.j(position);
            lastTime = now;
        }
    }
}
