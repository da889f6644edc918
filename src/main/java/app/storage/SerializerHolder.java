/*
 * Returns the shared $serializer.INSTANCE as a KSerializer on every call.
 */
package app.storage;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder {
    public final KSerializer serializer() {
        return $serializer.INSTANCE;
    }
}
