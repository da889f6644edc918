/*
 * Accessor whose serializer() returns the shared SharedNodeProbeRequestSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder78 {
    public final KSerializer serializer() {
        return SharedNodeProbeRequestSerializer.INSTANCE;
    }
}
