/*
 * Accessor whose serializer() returns the shared GrowthAcceptancePayloadSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder07 {
    public final KSerializer serializer() {
        return GrowthAcceptancePayloadSerializer.INSTANCE;
    }
}
