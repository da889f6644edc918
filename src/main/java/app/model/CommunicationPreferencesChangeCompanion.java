/*
 * Returns the shared CommunicationPreferencesChangeSerializer.INSTANCE, typed as a raw KSerializer
 * object.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class CommunicationPreferencesChangeCompanion {
   public final KSerializer serializer() {
      return CommunicationPreferencesChangeSerializer.INSTANCE;
   }
}
