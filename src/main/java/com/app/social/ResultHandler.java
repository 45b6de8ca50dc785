/*
 * An abstract base whose single onResult hook does nothing unless overridden.
 */
package com.app.social;

public abstract class ResultHandler
{
    public void onResult()
    {
    }
}
