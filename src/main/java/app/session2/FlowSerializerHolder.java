/*
 * Returns PendingTelemetryEventSerializer.INSTANCE as the KSerializer each time serializer is
 * called.
 */
package app.session2;

import f7.KSerializer;

public final class FlowSerializerHolder {

    public final KSerializer serializer() {
        return PendingTelemetryEventSerializer.INSTANCE;
    }
}
