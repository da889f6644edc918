/*
 * Accessor whose serializer() returns the shared GroupedServerConfigResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder64 {
    public final KSerializer serializer() {
        return GroupedServerConfigResponseDtoSerializer.INSTANCE;
    }
}
