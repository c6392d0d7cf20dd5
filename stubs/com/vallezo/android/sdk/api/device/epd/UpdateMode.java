// Stand-in for the e-ink device's refresh modes.
package com.vallezo.android.sdk.api.device.epd;

public enum UpdateMode {
    /** Fast partial refresh. */
    GU_FAST,
    /** Full refresh that clears ghosting. */
    GC
}
