/*
 * Returns the shared BoostDeliverySerializer instance as an untyped KSerializer.
 */
package app.storage;

import kotlinx.serialization.KSerializer;

public final class FirstSerializerHolder {
    public final KSerializer serializer() {
        return BoostDeliverySerializer.INSTANCE;
    }
}
