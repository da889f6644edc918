/*
 * Accessor whose serializer() returns the shared BoostPeriodDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder92 {
    public final KSerializer serializer() {
        return BoostPeriodDtoSerializer.INSTANCE;
    }
}
