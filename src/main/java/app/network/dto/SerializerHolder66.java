/*
 * Accessor whose serializer() returns the shared
 * CommunicationPreferencesUpdateRequestDtoSerializer kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder66 {
    public final KSerializer serializer() {
        return CommunicationPreferencesUpdateRequestDtoSerializer.INSTANCE;
    }
}
