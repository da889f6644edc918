/*
 * Hands out DisconnectRequestSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class DisconnectRequestCompanion {
    public final KSerializer serializer() {
        return DisconnectRequestSerializer.INSTANCE;
    }
}
