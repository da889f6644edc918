// Stand-in for PostHog's Android SDK (com.posthog): the served posthog-android 3.27.2 lacks config the app sets;
// one captured event as beforeSend hooks see it; hooks may change its properties in place.
package com.posthog;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

public final class PostHogEvent {
    private final String event;
    private final String distinctId;
    private final Map<String, Object> properties;
    private final UUID uuid = UUID.randomUUID();
    private final Instant timestamp = Instant.now();

    public PostHogEvent(String event, String distinctId, Map<String, Object> properties) {
        this.event = event;
        this.distinctId = distinctId;
        this.properties = properties;
    }

    public String getEvent() {
        return event;
    }

    public String getDistinctId() {
        return distinctId;
    }

    /** Mutable; may be null. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Instant getTimestamp() {
        return timestamp;
    }
}
