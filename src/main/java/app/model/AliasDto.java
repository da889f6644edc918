/*
 * Returns ReferralStatusSerializer.INSTANCE, the shared serializer object, typed as KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class AliasDto {
   public final KSerializer serializer() {
      return ReferralStatusSerializer.INSTANCE;
   }
}
