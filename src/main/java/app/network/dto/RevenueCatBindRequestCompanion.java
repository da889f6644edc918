/*
 * Hands out RevenueCatBindRequestSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class RevenueCatBindRequestCompanion {
    public final KSerializer serializer() {
        return RevenueCatBindRequestSerializer.INSTANCE;
    }
}
