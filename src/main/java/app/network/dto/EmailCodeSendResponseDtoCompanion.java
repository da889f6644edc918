/*
 * Hands out the shared EmailCodeSendResponseDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class EmailCodeSendResponseDtoCompanion {
    public final KSerializer serializer() {
        return EmailCodeSendResponseDtoSerializer.INSTANCE;
    }
}
