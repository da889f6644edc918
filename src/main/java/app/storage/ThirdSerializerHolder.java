/*
 * Returns the shared BoostExpiryHandoffSerializer instance, typed for BoostExpiryHandoff.
 */
package app.storage;

import kotlinx.serialization.KSerializer;

public final class ThirdSerializerHolder {
    public final KSerializer<BoostExpiryHandoff> serializer() {
        return BoostExpiryHandoffSerializer.INSTANCE;
    }
}
