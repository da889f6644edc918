/*
 * Accessor whose serializer() returns the shared MonetizationAdsDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder24 {
    public final KSerializer serializer() {
        return MonetizationAdsDtoSerializer.INSTANCE;
    }
}
