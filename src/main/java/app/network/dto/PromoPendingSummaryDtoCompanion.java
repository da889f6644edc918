/*
 * Hands out PromoPendingSummaryDtoSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class PromoPendingSummaryDtoCompanion {
    public final KSerializer serializer() {
        return PromoPendingSummaryDtoSerializer.INSTANCE;
    }
}
