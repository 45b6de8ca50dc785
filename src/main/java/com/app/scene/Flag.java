/*
 * Holds one public boolean that starts false; Scene.build sets it true.
 */
package com.app.scene;

public final class Flag
{
    public boolean enabled;

    public Flag()
    {
        enabled = false;
    }
}
