/*
 * Accessor whose serializer() returns the shared DirectDownloadDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder79 {
    public final KSerializer serializer() {
        return DirectDownloadDtoSerializer.INSTANCE;
    }
}
