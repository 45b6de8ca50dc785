/*
 * A checked exception, with or without a message, adding nothing to Exception.
 */
package com.app.error;

public final class AppException extends Exception
{
    public AppException()
    {
    }
    
    public AppException(String message)
    {
        super(message);
    }
}
