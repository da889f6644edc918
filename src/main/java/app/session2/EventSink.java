package app.session2;

import java.util.Map;

/** Receives named analytics events with their properties */
public interface EventSink {
    /**
     * Props are passed through exactly as the caller built them.
     */
    void track(String eventName, Map props);
}
