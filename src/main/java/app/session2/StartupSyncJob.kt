/*
 * Fetches the communication status and rethrows its statusFailure, if any, to the caller.
 */
package app.session2

import com.elteto.app.EltetoApplication

class StartupSyncJob(private val application: EltetoApplication) {
    suspend fun run() {
        val status = application.container.communicationStore.getStatus()
        status.statusFailure?.let { throw it }
    }
}
