/*
 * Returns the shared ReferralHistoryItemSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ReferralHistoryItemCompanion {
   public final KSerializer serializer() {
      return ReferralHistoryItemSerializer.INSTANCE;
   }
}
