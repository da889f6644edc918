/*
 * Returns the shared CommunicationPreferencesSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class CommunicationPreferencesCompanion {
   public final KSerializer serializer() {
      return CommunicationPreferencesSerializer.INSTANCE;
   }
}
