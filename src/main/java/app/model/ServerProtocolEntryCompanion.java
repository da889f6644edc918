/*
 * Returns the shared ServerProtocolEntrySerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ServerProtocolEntryCompanion {
   public final KSerializer serializer() {
      return ServerProtocolEntrySerializer.INSTANCE;
   }
}
