/*
 * Returns the shared BoostPeriodSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostPeriodCompanion {
   public final KSerializer serializer() {
      return BoostPeriodSerializer.INSTANCE;
   }
}
