/*
 * Hands out EmailCodeSendRequestSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class EmailCodeSendRequestCompanion {
    public final KSerializer serializer() {
        return EmailCodeSendRequestSerializer.INSTANCE;
    }
}
