/*
 * Returns the shared GrowthPendingAttemptSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthPendingAttemptCompanion {
   public final KSerializer serializer() {
      return GrowthPendingAttemptSerializer.INSTANCE;
   }
}
