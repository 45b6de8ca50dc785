/*
 * Tracks a timed touch state for one hotspot and sprite. attach records the owning Scene and
 * registers target and hotspot with the engine. start marks the effect active and stamps f.a_3,
 * and update clears it once the clock passes that stamp by more than 100, then calls the owner's
 * reset.
 */
package com.app.scene;

import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.l;
import com.stickycoding.Rokon.y;

public final class TimedEffect
{
    private Scene owner;
    private l hotspot;
    private y target;
    private long startTime;
    private boolean active;

    public final void update()
    {
        if(active)
        {
            // Started at 1000, the effect stays active through 1100 and clears on the first update
            // after that.
            if(f.a_3 > (startTime + 100))
            {
                // Untouch
                active = false;
                owner.reset();
            }
        }
    }

    public final void attach(f engine, Scene owner)
    {
        this.owner = owner;

        if(target != null)
        {
            // The target is registered with the engine along with the argument 1, before the
            // hotspot.
            engine.a(target, 1);
        }

        if(hotspot != null)
        {
            engine.a(hotspot);
        }
    }

    public final void start(boolean force)
    {
        if(force && !active)
        {
            // Cannot apply this effect
            return;
        }

        startTime = f.a_3;

        if(!active)
        {
            active = true;
        }
    }

    public final l getHotspot()
    {
        return hotspot;
    }
}
