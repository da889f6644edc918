/*
 * Accessor whose serializer() returns the shared PushRegisterRequestSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder35 {
    public final KSerializer serializer() {
        return PushRegisterRequestSerializer.INSTANCE;
    }
}
