/*
 * Returns the shared GrowthMutationResultSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthMutationResultCompanion {
   public final KSerializer serializer() {
      return GrowthMutationResultSerializer.INSTANCE;
   }
}
