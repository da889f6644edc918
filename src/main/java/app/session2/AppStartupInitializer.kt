package app.session2

import com.elteto.app.EltetoApplication

class AppStartupInitializer(private val application: EltetoApplication) {
    // Failures of the startup sync are ignored.
    suspend fun run() {
        // runCatching also catches CancellationException, so cancelling the caller is swallowed
        // here too.
        runCatching { application.container.pollingStore.launchSync() }
    }
}
