/*
 * Accessor whose serializer() returns the shared WelcomeGiftDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder14 {
    public final KSerializer serializer() {
        return WelcomeGiftDtoSerializer.INSTANCE;
    }
}
