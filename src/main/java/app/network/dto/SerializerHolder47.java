/*
 * Accessor whose serializer() returns the shared GrowthConversionAttemptRequestDtoSerializer
 * kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder47 {
    public final KSerializer serializer() {
        return GrowthConversionAttemptRequestDtoSerializer.INSTANCE;
    }
}
