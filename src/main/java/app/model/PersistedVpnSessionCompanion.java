/*
 * Returns the shared PersistedVpnSessionSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class PersistedVpnSessionCompanion {
   public final KSerializer serializer() {
      return PersistedVpnSessionSerializer.INSTANCE;
   }
}
