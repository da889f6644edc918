// Stand-in for PostHog's Android SDK (com.posthog): the served posthog-android 3.27.2 lacks config the app sets;
// the client the app captures events with.
package com.posthog;

import java.util.Map;

public interface PostHogInterface {
    /** distinctId null means the install's anonymous id; properties may be null. */
    void capture(String event, String distinctId, Map<String, Object> properties);

    /** Drops queued events and sends nothing more. */
    void optOut();

    /** Stops the client; events already handed over may still be sent. */
    void close();
}
