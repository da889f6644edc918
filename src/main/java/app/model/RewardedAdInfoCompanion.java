/*
 * Returns the shared RewardedAdInfoSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class RewardedAdInfoCompanion {
   public final KSerializer serializer() {
      return RewardedAdInfoSerializer.INSTANCE;
   }
}
