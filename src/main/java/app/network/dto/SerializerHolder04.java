/*
 * Accessor whose serializer() returns the shared ModelSerializer04 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder04 {
    public final KSerializer serializer() {
        return ModelSerializer04.INSTANCE;
    }
}
