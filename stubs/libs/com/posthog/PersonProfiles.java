// Stand-in for PostHog's Android SDK (com.posthog): the served posthog-android 3.27.2 lacks config the app sets;
// when the server may build a person profile from an event.
package com.posthog;

public enum PersonProfiles {
    IDENTIFIED_ONLY,
    NEVER,
}
