/*
 * Returns the shared GrowthReactivationOfferSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthReactivationOfferCompanion {
   public final KSerializer serializer() {
      return GrowthReactivationOfferSerializer.INSTANCE;
   }
}
