/*
 * Hands out PromoGrantDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class PromoGrantDtoCompanion {
    public final KSerializer serializer() {
        return PromoGrantDtoSerializer.INSTANCE;
    }
}
