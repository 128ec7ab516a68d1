/*
 * STAND-IN for the ad network's settings: only the placement that the screens name.
 */
package com.mivorio.dev629509.app653690;

public final class AdSettings {
    private AdSettings() {
    }

    public enum Placement {
        CONTENT
    }
}
