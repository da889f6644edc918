/*
 * Runs handleEvent for one delivery inside a context that carries the session in a thread-local
 * and a fresh request context. Because it is a context element, the thread-local is set whenever
 * the coroutine resumes, including after a thread switch.
 */
package app.billing

import app.diagnostics.DiagnosticsHelper
import app.network.dto.RequestContextStore
import app.auth.TaggedWrapper
import app.network.dto.ThreadLocalHolder
import app.storage.BoostDelivery
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.withContext

internal class ReadinessProbe(
    private val owner: TaggedWrapper,
    private val event: BoostDelivery,
    private val diagnostics: DiagnosticsHelper,
) {
    // Binds the session to the thread-local for the duration of the handler.
    suspend operator fun invoke() = withContext(ThreadLocalHolder.snapshot.asContextElement(owner) + RequestContextStore.createContext()) {
        handleEvent(event, diagnostics)
    }
}
