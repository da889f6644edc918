/*
 * Hands out CryptoInvoiceDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class CryptoInvoiceDtoCompanion {
    public final KSerializer serializer() {
        return CryptoInvoiceDtoSerializer.INSTANCE;
    }
}
