/*
 * Returns the shared ReferralMilestoneSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ReferralMilestoneCompanion {
   public final KSerializer serializer() {
      return ReferralMilestoneSerializer.INSTANCE;
   }
}
