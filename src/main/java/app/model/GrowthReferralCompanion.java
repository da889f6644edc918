/*
 * Returns the shared GrowthReferralSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthReferralCompanion {
   public final KSerializer serializer() {
      return GrowthReferralSerializer.INSTANCE;
   }
}
