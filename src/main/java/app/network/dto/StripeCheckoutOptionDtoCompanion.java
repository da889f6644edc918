/*
 * Hands out the shared StripeCheckoutOptionDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class StripeCheckoutOptionDtoCompanion {
    public final KSerializer serializer() {
        return StripeCheckoutOptionDtoSerializer.INSTANCE;
    }
}
