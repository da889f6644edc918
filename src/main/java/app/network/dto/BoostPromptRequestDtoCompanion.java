/*
 * Hands out BoostPromptRequestDtoSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class BoostPromptRequestDtoCompanion {
    public final KSerializer serializer() {
        return BoostPromptRequestDtoSerializer.INSTANCE;
    }
}
