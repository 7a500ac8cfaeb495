/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): no registry serves it, and crash
 * reports are not collected here. The app only creates one and hands it to Fabric.with.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit. It reports nothing.
 */
public class Crashlytics extends Kit {
}
