// Stand-in for Fabric, which no registry serves. There is no crash-reporting service here: the
// kits are kept and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    static Kit[] kits;

    public static void with(Context context, Kit... kits) {
        Fabric.kits = kits;
    }
}
