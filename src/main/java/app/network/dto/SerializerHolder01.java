/*
 * Accessor whose serializer() returns the shared BoostStateResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder01 {
    public final KSerializer serializer() {
        return BoostStateResponseDtoSerializer.INSTANCE;
    }
}
