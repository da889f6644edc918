/*
 * Returns the shared GrowthStatusSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthStatusCompanion {
   public final KSerializer serializer() {
      return GrowthStatusSerializer.INSTANCE;
   }
}
