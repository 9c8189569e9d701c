// Stand-in for Fabric 1.x (io.fabric.sdk.android:fabric, not served by any registry): a plain
// crash-reporting stand-in; no kit is started.
package io.fabric.sdk.android;

public abstract class Kit {
}
