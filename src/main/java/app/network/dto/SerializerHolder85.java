/*
 * Accessor whose serializer() returns the shared ModelSerializer85 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder85 {
    public final KSerializer serializer() {
        return ModelSerializer85.INSTANCE;
    }
}
