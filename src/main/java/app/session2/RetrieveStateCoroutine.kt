package app.session2

import kotlinx.coroutines.CoroutineScope

// The fetched result is not used; any failure is swallowed.
private suspend inline fun CoroutineScope.retrieveState(serviceCallback: AppContainer) {
    // runCatching catches every Throwable, including CancellationException thrown by the call.
    runCatching { serviceCallback.geoRepository.getInstance() }
}
