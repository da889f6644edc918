/*
 * Hands out MessageActionDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class MessageActionDtoCompanion {
    public final KSerializer serializer() {
        return MessageActionDtoSerializer.INSTANCE;
    }
}
