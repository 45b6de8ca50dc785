/*
 * Base class for failure callbacks; the hook does nothing unless overridden.
 */
package com.app.core.util;

public abstract class FailureCallback {
  public void onFailure(String message) {}
}
