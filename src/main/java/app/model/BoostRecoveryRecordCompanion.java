/*
 * Returns AdDto.INSTANCE, the shared object, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostRecoveryRecordCompanion {
   public final KSerializer serializer() {
      return AdDto.INSTANCE;
   }
}
