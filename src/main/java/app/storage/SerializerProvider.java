/*
 * Returns RecentConnectionEntrySerializer.INSTANCE rather than building a new serializer.
 */
package app.storage;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider {
    public final KSerializer serializer() {
        return RecentConnectionEntrySerializer.INSTANCE;
    }
}
