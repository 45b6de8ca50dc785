/*
 * flush hands a non-null value to apply, whose body here is empty.
 */
package com.app.core;

public class Binding
{
    public Object value = null;

    public void flush()
    {
        if(value != null)
        {
            apply(value);
        }
    }

    public void apply(Object value)
    {
    }
}
