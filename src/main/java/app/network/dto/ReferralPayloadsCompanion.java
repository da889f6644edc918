/*
 * Returns PromoRedeemRequestDtoSerializer.INSTANCE as the kotlinx serializer on every serializer()
 * call.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class ReferralPayloadsCompanion {
    public final KSerializer serializer() {
        return PromoRedeemRequestDtoSerializer.INSTANCE;
    }
}
