/*
 * Accessor whose serializer() returns the shared ClientLoginResponseSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder41 {
    public final KSerializer serializer() {
        return ClientLoginResponseSerializer.INSTANCE;
    }
}
