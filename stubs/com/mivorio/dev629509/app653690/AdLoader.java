/*
 * STAND-IN for the ad network's loader, which is not rebuilt here. It shows no ad: the
 * screens' ad containers stay empty.
 */
package com.mivorio.dev629509.app653690;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
    private AdLoader() {
    }

    public static void load(Activity activity, LinearLayout container, AdSettings.Placement placement) {
    }
}
