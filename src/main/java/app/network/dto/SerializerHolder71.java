/*
 * Held by ReferralClaimRequest.Companion; serializer() returns the shared
 * ReferralClaimRequestSerializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder71 {
    public final KSerializer serializer() {
        return ReferralClaimRequestSerializer.INSTANCE;
    }
}
