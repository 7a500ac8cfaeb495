/*
 * Stand-in for Fabric (io.fabric.sdk.android): no registry serves it. Type of the kits that
 * Fabric.with takes.
 */
package io.fabric.sdk.android;

/**
 * A Fabric kit, such as Crashlytics.
 */
public abstract class Kit {
}
