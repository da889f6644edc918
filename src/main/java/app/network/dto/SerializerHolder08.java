/*
 * Accessor whose serializer() returns the shared MessageListResponseSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder08 {
    public final KSerializer serializer() {
        return MessageListResponseSerializer.INSTANCE;
    }
}
