/*
 * Accessor whose serializer() returns the shared ModelSerializer02 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder02 {
    public final KSerializer serializer() {
        return ModelSerializer02.INSTANCE;
    }
}
