/*
 * Accessor whose serializer() returns the shared PromoStatusResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder18 {
    public final KSerializer serializer() {
        return PromoStatusResponseDtoSerializer.INSTANCE;
    }
}
