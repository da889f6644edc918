/*
 * Accessor whose serializer() returns the shared DedicatedRegionsResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder12 {
    public final KSerializer serializer() {
        return DedicatedRegionsResponseDtoSerializer.INSTANCE;
    }
}
