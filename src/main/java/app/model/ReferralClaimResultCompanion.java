/*
 * Returns the shared ReferralClaimResultSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ReferralClaimResultCompanion {
   public final KSerializer serializer() {
      return ReferralClaimResultSerializer.INSTANCE;
   }
}
