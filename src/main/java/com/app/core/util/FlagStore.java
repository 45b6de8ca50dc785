/*
 * Holds process-wide string flags that can be set to true or all cleared together; every method
 * creates the shared map first if needed, so any can run first.
 */
package com.app.core.util;

import java.util.HashMap;

public final class FlagStore {
  private static HashMap flags;
  
  public static void clear() {
    if(flags == null)
    {
      flags = new HashMap();
    }
    flags.clear();
  }
  
  public static boolean isFlagged(String key) {
    if(flags == null)
    {
      flags = new HashMap();
    }
    Boolean flag = (Boolean)flags.get(key);
    // A key that was never set, or was cleared, reads as false.
    if(flag == null) return false;
    else return flag.booleanValue();
  }
  
  public static void setFlag(String key) {
    if(flags == null)
    {
      flags = new HashMap();
    }
    flags.put(key, Boolean.TRUE);
  }
}
