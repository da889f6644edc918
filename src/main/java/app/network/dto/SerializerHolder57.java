/*
 * Accessor whose serializer() returns the shared ModelSerializer57 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder57 {
    public final KSerializer serializer() {
        return ModelSerializer57.INSTANCE;
    }
}
