// Stand-in for PostHog's Android SDK (com.posthog): the served posthog-android 3.27.2 lacks config the app sets;
// error-tracking settings. The stand-in captures no exceptions on its own either way.
package com.posthog.errortracking;

public final class PostHogErrorTrackingConfig {
    private boolean autoCapture;

    public PostHogErrorTrackingConfig() {
    }

    public boolean getAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }
}
