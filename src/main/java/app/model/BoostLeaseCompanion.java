/*
 * Returns the shared BoostLeaseSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostLeaseCompanion {
   public final KSerializer serializer() {
      return BoostLeaseSerializer.INSTANCE;
   }
}
