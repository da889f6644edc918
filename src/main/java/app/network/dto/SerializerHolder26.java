/*
 * Accessor whose serializer() returns the shared PromoSummaryConsumeRequestDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder26 {
    public final KSerializer serializer() {
        return PromoSummaryConsumeRequestDtoSerializer.INSTANCE;
    }
}
