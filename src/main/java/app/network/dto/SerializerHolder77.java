/*
 * Accessor whose serializer() returns the shared ServerDisplayDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder77 {
    public final KSerializer serializer() {
        return ServerDisplayDtoSerializer.INSTANCE;
    }
}
