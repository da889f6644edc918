/*
 * Returns ApiDomainDtoSerializer.INSTANCE as the kotlinx serializer on every serializer() call.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class AppPayloadsCompanion {
    public final KSerializer serializer() {
        return ApiDomainDtoSerializer.INSTANCE;
    }
}
