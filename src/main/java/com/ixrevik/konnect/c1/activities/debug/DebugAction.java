/*
 * A labelled debug task that runs with a context and reports its success and a status through
 * Callback.
 */
package com.ixrevik.konnect.c1.activities.debug;

import android.content.Context;

public interface DebugAction {
  public String getLabel();

  public static interface Callback {
    public void done(boolean success, String status);
  }

  public void run(Context context, Callback listener);
}
