/*
 * Hands out PromoActiveStateDtoSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class PromoActiveStateDtoCompanion {
    public final KSerializer serializer() {
        return PromoActiveStateDtoSerializer.INSTANCE;
    }
}
