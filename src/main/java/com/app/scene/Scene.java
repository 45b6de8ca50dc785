/*
 * Runs a screen of up to 99 TimedEffect elements on the engine returned by f.i(). build stores
 * that engine, adds the overlay, attaches every non-null element and enables the flag. It must
 * precede update, dispatch and prepare, which use the stored engine. update ticks each element
 * unless paused; when paused, it waits until f.a_3 passes lastTick, then calls engine.a(), or
 * engine.x() and engine.a(next) when a next scene is set. dispatch starts at most one element per
 * touch, gated by hasPendingDraw, which reset clears.
 */
package com.app.scene;

import com.stickycoding.Rokon.f;
import com.stickycoding.Rokon.l;
import com.stickycoding.Rokon.o;

public final class Scene
{

    private o overlay;

    private f engine;

    private TimedEffect[] elements;

    private boolean built;

    private Scene next;

    private Flag flag;
    private Flag dirtyFlag;

    private long lastTick;
    private boolean paused;
    private boolean hasPendingDraw;
    private int cursor;
    private int searchIndex;

    public Scene()
    {
        // The capacity is fixed at 99.
        elements = new TimedEffect[99];
        built = false;
        flag = null;
        dirtyFlag = null;
        paused = false;
        hasPendingDraw = false;
    }

    /**
     * Slots may hold null; an index outside 0 to 98 throws ArrayIndexOutOfBoundsException.
     */
    public final TimedEffect getElement(int index)
    {
        return elements[index];
    }

    public final void update()
    {
        if(!paused)
        {
            for(cursor = 0; cursor < elements.length; cursor++)
            {
                if(elements[cursor] != null)
                {
                    elements[cursor].update();
                }
            }
        }
        else if(f.a_3 > lastTick)
        {
            if(next == null)
            {
                engine.a();
            }
            else
            {
                engine.x();
                engine.a(next);
            }
        }
    }

    /**
     * Only the first element whose hotspot is the touched one is started.
     */
    public final void dispatch(l hotspot)
    {
        // The first start gets false and always activates; later starts get true, which elements
        // not already active ignore while active ones just restart their timer. Example: touching
        // A starts it, touching B within A's 100-unit window does nothing, and touching A again
        // restarts A's window.
        if(!paused)
        {
            // Iterate over scene elements
            for(searchIndex = 0; searchIndex < elements.length; searchIndex++)
            {
                if((elements[searchIndex] != null) && (elements[searchIndex].getHotspot() != null) && (elements[searchIndex].getHotspot().equals(hotspot)))
                {
                    // An element has been modified
                    elements[searchIndex].start(hasPendingDraw);
                    hasPendingDraw = true;

                    // Only modify one element per cycle
                    break;
                }
            }
        }
    }

    public final void prepare()
    {
        engine.w();
    }

    public final void build()
    {
        // Ready the engine

        engine = f.i();
        engine.d();
        engine.x();
        engine.w();

        // Initialize scene

        if(overlay != null)
        {
            engine.a(overlay);
        }

        for(int i = 0; i < elements.length; i++)
        {
            if(elements[i] != null)
            {
                elements[i].attach(engine, this);
            }
        }

        if(flag != null)
        {
            flag.enabled = true;
        }

        engine.y();
        engine.e();

        // Started scene successfully
        built = true;
    }

    public final void reset()
    {
        hasPendingDraw = false;
    }
}
