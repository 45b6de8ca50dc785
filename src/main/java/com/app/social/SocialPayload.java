/*
 * The constructor stores its five arguments as given, including the same raw Map reference, and
 * every field stays publicly writable afterwards.
 */
package com.app.social;

import java.util.Map;

public final class SocialPayload
{
    public String key;
    public String title;
    public String message;
    public String iconUrl;
    public Map extras;
    
    public SocialPayload(String key, String title, String message, String iconUrl, Map extras)
    {
        this.key = key;
        this.title = title;
        this.message = message;
        this.iconUrl = iconUrl;
        this.extras = extras;
    }
}
