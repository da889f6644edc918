/*
 * Accessor whose serializer() returns the shared PromoRedeemResponseSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder09 {
    public final KSerializer serializer() {
        return PromoRedeemResponseSerializer.INSTANCE;
    }
}
