/*
 * Returns the shared ReferralBindResultSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ReferralBindResultCompanion {
   public final KSerializer serializer() {
      return ReferralBindResultSerializer.INSTANCE;
   }
}
