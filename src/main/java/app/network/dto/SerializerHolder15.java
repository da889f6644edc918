/*
 * Accessor whose serializer() returns the shared BoostAdSessionCreateResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder15 {
    public final KSerializer serializer() {
        return BoostAdSessionCreateResponseDtoSerializer.INSTANCE;
    }
}
