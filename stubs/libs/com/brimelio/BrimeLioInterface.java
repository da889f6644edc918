// Stand-in for the BrimeLio product-analytics SDK (com.brimelio), which no registry serves here;
// the client the app captures events with.
package com.brimelio;

import java.util.Map;

public interface BrimeLioInterface {
    /** distinctId null means the install's anonymous id; properties may be null. */
    void capture(String event, String distinctId, Map<String, Object> properties);

    /** Drops queued events and sends nothing more. */
    void optOut();

    /** Stops the client; events already handed over may still be sent. */
    void close();
}
