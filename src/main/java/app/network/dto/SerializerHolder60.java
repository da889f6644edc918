/*
 * Accessor whose serializer() returns the shared SharedNodeAutoConnectDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder60 {
    public final KSerializer serializer() {
        return SharedNodeAutoConnectDtoSerializer.INSTANCE;
    }
}
