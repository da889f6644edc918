/*
 * Clears the attempt store's language by setting it to null.
 */
package app.session2

class StateSyncJob2(
  private val model: AuthContext,
) {
  suspend fun run() {
    model.attemptStore.setLanguage(null)
  }
}
