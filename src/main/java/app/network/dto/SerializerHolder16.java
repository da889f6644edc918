/*
 * Accessor whose serializer() returns the shared GrowthAcceptancePoolDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder16 {
    public final KSerializer serializer() {
        return GrowthAcceptancePoolDtoSerializer.INSTANCE;
    }
}
