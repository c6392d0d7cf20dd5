// Stand-in for the e-ink device's display controller: a refresh becomes a plain view invalidation.
package com.vallezo.android.sdk.api.device.epd;

import android.view.View;

public final class EpdController {
    private EpdController() {}

    public static void invalidate(View view, UpdateMode mode) { view.invalidate(); }

    public static void repaintEveryThing(UpdateMode mode) {}
}
