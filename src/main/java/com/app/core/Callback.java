/*
 * Both hook methods here have empty bodies, so calling them does nothing.
 */
package com.app.core;

import com.stickycoding.Rokon.l;

public class Callback
{
    public void onChange(int initialValue, int finalValue, int type, boolean positive)
    {
    }

    public void onAttach(l element, int index)
    {
    }
}
