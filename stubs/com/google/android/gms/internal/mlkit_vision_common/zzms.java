// Stand-in for ML Kit vision-common's internal usage logger handle (this is the class's published
// name in com.google.mlkit:vision-common, which no registry here serves).
package com.google.android.gms.internal.mlkit_vision_common;

public final class zzms {
    final String component;

    private zzms(String component) {
        this.component = component;
    }

    public static zzms zzb(String component) {
        return new zzms(component);
    }
}
