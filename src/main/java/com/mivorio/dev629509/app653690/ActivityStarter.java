package com.mivorio.dev629509.app653690;

import android.app.Activity;
import android.content.Intent;

/**
 * The one place where a grid starts its viewer.
 */
public final class ActivityStarter {
    private ActivityStarter() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
