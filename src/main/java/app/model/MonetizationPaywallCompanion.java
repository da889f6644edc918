/*
 * Returns PreferenceKeys.INSTANCE, the shared object, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class MonetizationPaywallCompanion {
   public final KSerializer serializer() {
      return PreferenceKeys.INSTANCE;
   }
}
