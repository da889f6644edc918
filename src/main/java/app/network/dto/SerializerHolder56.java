/*
 * Accessor whose serializer() returns the shared ModelSerializer56 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder56 {
    public final KSerializer serializer() {
        return ModelSerializer56.INSTANCE;
    }
}
