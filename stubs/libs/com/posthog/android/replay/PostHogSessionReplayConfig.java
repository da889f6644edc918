// Stand-in for PostHog's Android SDK (com.posthog): the served posthog-android 3.27.2 lacks config the app sets;
// session-replay settings. The stand-in records no sessions, so it has no settings.
package com.posthog.android.replay;

public final class PostHogSessionReplayConfig {
    public PostHogSessionReplayConfig() {
    }
}
