/*
 * Runtime exception with the fixed message preference_conflict that carries the given
 * CommunicationPreferences alongside its cause.
 */
package app.model;

public final class PreferenceConflictException extends RuntimeException {
   public final CommunicationPreferences preferences;

   public PreferenceConflictException(CommunicationPreferences preferences, Throwable cause) {
      super("preference_conflict", cause);
      this.preferences = preferences;
   }
}
