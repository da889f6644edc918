/*
 * Returns the single shared RecentConnectionDocumentSerializer instance as a KSerializer.
 */
package app.storage;

import kotlinx.serialization.KSerializer;

public final class AppSettingsSerializers {
    public final KSerializer serializer() {
        return RecentConnectionDocumentSerializer.INSTANCE;
    }
}
