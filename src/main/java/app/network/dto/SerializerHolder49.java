/*
 * Accessor whose serializer() returns the shared BoostClaimResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder49 {
    public final KSerializer serializer() {
        return BoostClaimResponseDtoSerializer.INSTANCE;
    }
}
