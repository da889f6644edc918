/*
 * Accessor whose serializer() returns the shared ReferralHistoryItemDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder88 {
    public final KSerializer serializer() {
        return ReferralHistoryItemDtoSerializer.INSTANCE;
    }
}
