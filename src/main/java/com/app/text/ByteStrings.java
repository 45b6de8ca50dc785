/*
 * Decodes bytes to a String with the named charset, returning null for null input and rethrowing
 * an unsupported charset name as an unchecked IllegalStateException.
 */
package com.app.text;

import java.io.UnsupportedEncodingException;

public final class ByteStrings
{
    public static String decode(byte[] data, String encoding)
    {
        try
        {
            if(data == null)
            {
                return null;
            }

            return new String(data, encoding);
        }
        catch(UnsupportedEncodingException error)
        {
            throw new IllegalStateException(encoding + ": " + error);
        }
    }
}
