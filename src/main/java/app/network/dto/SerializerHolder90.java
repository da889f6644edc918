/*
 * Held by RegistrationRequest.Companion; it returns the serializer whose descriptor reports that
 * class's missing fields.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder90 {
    public final KSerializer serializer() {
        return GrowthAcceptanceAliasDtoSerializer.INSTANCE;
    }
}
