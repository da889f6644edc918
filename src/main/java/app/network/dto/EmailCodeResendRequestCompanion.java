/*
 * Hands out EmailCodeResendRequestSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class EmailCodeResendRequestCompanion {
    public final KSerializer serializer() {
        return EmailCodeResendRequestSerializer.INSTANCE;
    }
}
