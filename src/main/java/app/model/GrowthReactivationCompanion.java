/*
 * Returns the shared GrowthReactivationSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthReactivationCompanion {
   public final KSerializer serializer() {
      return GrowthReactivationSerializer.INSTANCE;
   }
}
