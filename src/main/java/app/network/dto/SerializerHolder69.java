/*
 * Accessor whose serializer() returns the shared SharedNodeObservationRequestSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder69 {
    public final KSerializer serializer() {
        return SharedNodeObservationRequestSerializer.INSTANCE;
    }
}
