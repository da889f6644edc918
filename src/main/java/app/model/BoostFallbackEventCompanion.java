/*
 * Returns the shared BoostFallbackEventSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostFallbackEventCompanion {
   public final KSerializer serializer() {
      return BoostFallbackEventSerializer.INSTANCE;
   }
}
