/*
 * Accessor whose serializer() returns the shared ServerConfigDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder68 {
    public final KSerializer serializer() {
        return ServerConfigDtoSerializer.INSTANCE;
    }
}
