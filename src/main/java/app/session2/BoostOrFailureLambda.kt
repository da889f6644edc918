/*
 * Handles two callbacks in one class, chosen by kind. Kind 0 validates a boost event, queues a
 * delivery for the request's original session and then signals listeners. Any other kind writes a
 * one-line network diagnostic with the category, a reduced error text, the network type, the API
 * host and the elapsed time. Arguments arrive untyped and are cast, so passing them in the wrong
 * order fails with ClassCastException.
 */
package app.session2

import app.network.FailureCode
import app.network.NetworkType
import app.network.dto.ApiErrorException
import app.network.dto.RequestSessionSnapshot
import app.network.dto.sessionIdOf
import app.storage.BoostDelivery
import app.storage.DiagnosticLogs
import app.storage.FileStateStore
import app.storage.LogSource
import java.util.UUID
import java.util.concurrent.CancellationException

class BoostOrFailureLambda(val owner: AppContainer, val kind: Int) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            0 -> {
                val eventId = p1 as String
                val snapshot = p2 as RequestSessionSnapshot
                val timestamp = p3 as Long
                val repository = owner.boostRepository
                // Only the canonical lowercase UUID form passes: an uppercase id parses, but its
                // toString differs, so require throws IllegalArgumentException.
                require(UUID.fromString(eventId).toString() == eventId)
                // Without a session id nothing is enqueued or signalled, because the exception
                // ends the call.
                val originalSession = sessionIdOf(repository.sessionFor(snapshot))
                    ?: throw CancellationException("Boost event requires a usable original session.")
                val event = BoostDelivery(eventId, originalSession, timestamp, null)
                val store = repository.store as FileStateStore
                store.enqueue(StoreTask(store, 8, event))
                // Signals only after the task has been handed to the store queue.
                repository.boostEvents.tryEmit(Unit)
            }
            else -> {
                val code = p1 as FailureCode
                val failure = p2 as Throwable
                val elapsedMs = p3 as Long
                val appContext = owner.appContext
                val source = LogSource.APP
                val category = code.name
                val network = (owner.networkMonitor.networkType().value as NetworkType).name
                val api = owner.apiHost()
                // API errors keep only their class and status, never the message, and decoding
                // failures get fixed text.
                val original = if (failure is ApiErrorException) {
                    failure.javaClass.simpleName + " status=" + failure.status
                } else if (failure.javaClass.simpleName.contains("Decoding", ignoreCase = true) ||
                    (failure.message ?: "").contains("JSON input", ignoreCase = true)
                ) {
                    failure.javaClass.simpleName + ": response decoding failed"
                } else {
                    // Strip credentials, URLs, e-mails and long identifiers before the text is logged
                    val raw = failure.javaClass.simpleName + ": " + (failure.message ?: "")
                    val withoutKeyValues = Regex("(?i)[\"']?(?:access_?token|refresh_?token|token|password|secret|cookie|api[_-]?key|otp|jwt|session[_-]?id|user[_-]?id)[\"']?\\s*[:=]\\s*(?:\"[^\"\\r\\n]*\"|'[^'\\r\\n]*'|[^\\s,}]+)")
                        .replace(raw, "<redacted>")
                    // Each pass feeds the next, so later patterns see earlier placeholders; for
                    // example, "token=abc" is already "<redacted>" before the bearer pass runs.
                    val withoutUrls = Regex("https?://[^\\s]+").replace(withoutKeyValues, "<url>")
                    val withoutBearer = Regex("(?i)(bearer\\s+)[^\\s,}]+").replace(withoutUrls, "\$1<redacted>")
                    val withoutSecrets = Regex("(?i)((?:access_?token|refresh_?token|token|password|secret|cookie|api[_-]?key|otp)\\s*[:=]\\s*)[^\\s,}]+")
                        .replace(withoutBearer, "\$1<redacted>")
                    val withoutEmails = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}").replace(withoutSecrets, "<email>")
                    val withoutLongTokens = Regex("[A-Za-z0-9_-]{32,}(?:\\.[A-Za-z0-9_-]+)*").replace(withoutEmails, "<redacted>")
                    // Digit runs of six or more are masked, so 1234567 becomes <redacted> while
                    // 12345 stays.
                    val withoutNumbers = Regex("\\b[0-9]{6,}\\b").replace(withoutLongTokens, "<redacted>")
                    // Newlines become spaces so the entry stays on one line, and the text is then
                    // cut to 512 characters.
                    withoutNumbers.replace('\n', ' ').replace('\r', ' ').take(512)
                }
                val apiLabel = api ?: "unknown"
                // A negative elapsed value, such as -5, is logged as 0.
                val elapsed = if (elapsedMs < 0L) 0L else elapsedMs
                DiagnosticLogs.write(
                    appContext,
                    source,
                    "network category=$category original=$original network=$network api=$apiLabel elapsed_ms=$elapsed",
                )
            }
        }
    }
}
