/*
 * Callbacks raised when a FragmentBase starts and when it stops.
 */
package com.ixrevik.konnect.c1.framework;

public interface  OnFragmentLifeCycleListener {
  void onFragmentStarted(FragmentBase fragment);
  void onFragmentStopped(FragmentBase fragment);
}
