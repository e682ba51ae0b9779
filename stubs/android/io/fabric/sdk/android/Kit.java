// Stand-in for Fabric's Kit, the type that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
