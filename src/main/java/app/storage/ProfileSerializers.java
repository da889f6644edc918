/*
 * Returns the single shared PersistedApiBaseUrlCandidateSerializer instance as a KSerializer.
 */
package app.storage;

import kotlinx.serialization.KSerializer;

public final class ProfileSerializers {
    public final KSerializer serializer() {
        return PersistedApiBaseUrlCandidateSerializer.INSTANCE;
    }
}
