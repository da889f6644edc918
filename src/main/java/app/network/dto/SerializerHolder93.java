/*
 * Accessor whose serializer() returns the shared ServerDisplayNamingDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder93 {
    public final KSerializer serializer() {
        return ServerDisplayNamingDtoSerializer.INSTANCE;
    }
}
