/*
 * Runs an AuthHeaderBuilder for the application's session repository on that repository's
 * background dispatcher and suspends until it finishes.
 */
package app.session2

import com.elteto.app.EltetoApplication
import kotlinx.coroutines.withContext

class AppStartupJob(
    private val application: EltetoApplication
) {
    suspend fun run() {
        val repository = application.container.sessionRepository
        withContext(
            repository.dispatchers.background,
            AuthHeaderBuilder(repository, false, null)
        )
    }
}
