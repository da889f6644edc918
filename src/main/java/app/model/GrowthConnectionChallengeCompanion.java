/*
 * Returns the shared GrowthConnectionChallengeSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthConnectionChallengeCompanion {
   public final KSerializer serializer() {
      return GrowthConnectionChallengeSerializer.INSTANCE;
   }
}
