/*
 * Shows the debug_act layout with no opening transition animation and reports -1 as its own
 * navigation drawer item.
 */
package com.ixrevik.konnect.c1.activities.debug;

import android.os.Bundle;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;

public class DebugActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.debug_act);

    overridePendingTransition(0, 0);
  }

  @Override
  protected int getSelfNavDrawerItem() {
    return -1;
  }
}
