/*
 * Hands out BoostActivationDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class BoostActivationDtoCompanion {
    public final KSerializer serializer() {
        return BoostActivationDtoSerializer.INSTANCE;
    }
}
