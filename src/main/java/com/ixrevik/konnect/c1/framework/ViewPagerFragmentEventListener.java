/*
 * Page callbacks that show or hide a fragment and build one from an intent Uri.
 */
package com.ixrevik.konnect.c1.framework;

import android.net.Uri;

public interface ViewPagerFragmentEventListener {
  void showFragment(final FragmentBase fragment);
  void hideFragment(final FragmentBase fragment);
  FragmentBase createFragment(Uri intentUri);
}
