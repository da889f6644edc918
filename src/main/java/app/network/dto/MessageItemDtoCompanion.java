/*
 * Hands out MessageItemDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class MessageItemDtoCompanion {
    public final KSerializer serializer() {
        return MessageItemDtoSerializer.INSTANCE;
    }
}
