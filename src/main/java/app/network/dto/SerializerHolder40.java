/*
 * Accessor whose serializer() returns the shared BoostAdSessionStatusResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder40 {
    public final KSerializer serializer() {
        return BoostAdSessionStatusResponseDtoSerializer.INSTANCE;
    }
}
