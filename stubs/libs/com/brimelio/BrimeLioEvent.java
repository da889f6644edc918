// Stand-in for the BrimeLio product-analytics SDK (com.brimelio), which no registry serves here;
// one captured event as beforeSend hooks see it; hooks may change its properties in place.
package com.brimelio;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

public final class BrimeLioEvent {
    private final String event;
    private final String distinctId;
    private final Map<String, Object> properties;
    private final UUID uuid = UUID.randomUUID();
    private final Instant timestamp = Instant.now();

    public BrimeLioEvent(String event, String distinctId, Map<String, Object> properties) {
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
