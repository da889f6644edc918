/*
 * Clears the language setting by passing null to the owner's languageSettings.
 */
package app.session2

class RefreshWorker(private val owner: AuthContext) {

    suspend fun run() {
        owner.languageSettings.setLanguage(null)
    }
}
