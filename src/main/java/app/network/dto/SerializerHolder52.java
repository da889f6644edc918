/*
 * Accessor whose serializer() returns the shared SharedNodeAutoConnectCandidateDtoSerializer
 * kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder52 {
    public final KSerializer serializer() {
        return SharedNodeAutoConnectCandidateDtoSerializer.INSTANCE;
    }
}
