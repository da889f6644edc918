/*
 * Drives one boost session through PREPARING, the boost operation, a readiness probe, PLAYING and
 * an upload wait, then ends in a reported state. awaitPreparation(snapshot) is called again after
 * each suspending step, before the flow acts on that step's result. Every read and write of
 * boost.sessionId here happens inside synchronized(boost), together with lockSession(snapshot).
 * The Dismissed and Failure paths clear the id, so the next run creates a new one. Each outcome
 * ends with a setState or finishSession call and a reportStatus string.
 */
package app.session2

import android.app.Activity
import app.billing.BoostManager
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID

/**
 * Runs the session start flow against [boost], calling back into it with the
 * snapshot after each suspension point and reporting every outcome.
 */
class SessionStartFlow(private val boost: BoostCoordinator) {

    suspend fun run(
        snapshot:   RouteSnapshot,
        sessionKey: String,
        activity:   Activity
    ) {
        boost.awaitPreparation(snapshot)
        boost.setState(SessionState.PREPARING, snapshot)

        // The lock makes checking and creating the id one step, so two callers synchronizing on
        // boost cannot each store a different UUID.
        val sessionId = synchronized(boost) {
            boost.lockSession(snapshot)
            // An existing id is reused. A new random UUID is created and stored only when none is
            // set.
            boost.sessionId ?: UUID.randomUUID()
                .toString()
                .also { boost.sessionId = it }
        }
        val sessionResult = boost.boostManager.runBoostOperation(sessionId)
        boost.awaitPreparation(snapshot)

        when (sessionResult) {
            is BoostManager.Success -> {
                val ticket = sessionResult.sessionTicket
                // withTimeoutOrNull returns null after 5000 ms, and "== true" treats both that
                // timeout and a false probe as not ready.
                val ready = withTimeoutOrNull(5000L) {
                    boost.probeReady(ticket)
                } == true
                boost.awaitPreparation(snapshot)
                if (!ready) {
                    boost.setState(SessionState.UNAVAILABLE, snapshot)
                    boost.reportStatus(sessionKey, "not_ready", snapshot)
                    return
                }

                boost.setState(SessionState.PLAYING, snapshot)
                val userId = ticket.userIdentifier
                val presentationResult = boost.eventSink.waitForUpload()
                boost.awaitPreparation(snapshot)

                when (presentationResult) {
                    UploadResult.Completed -> {
                        boost.reportStatus(sessionKey, "completed", snapshot)
                        boost.finishSession(ticket.session.id, snapshot)
                    }
                    UploadResult.Dismissed -> {
                        // The id is cleared under the same lock it was created with, so a later
                        // run generates a fresh UUID.
                        synchronized(boost) {
                            boost.lockSession(snapshot)
                            boost.sessionId = null
                        }
                        boost.setState(SessionState.NOT_COMPLETED, snapshot)
                        boost.reportStatus(sessionKey, "dismissed", snapshot)
                    }

                    UploadResult.NotReady -> {
                        boost.setState(SessionState.UNAVAILABLE, snapshot)
                        boost.reportStatus(sessionKey, "not_ready", snapshot)
                    }

                    is UploadResult.Failed -> {
                        boost.setState(SessionState.UNAVAILABLE, snapshot)
                        boost.reportStatus(sessionKey, "failed", snapshot)
                    }
                }
            }
            is BoostManager.Failure -> {
                synchronized(boost) {
                    boost.lockSession(snapshot)
                    boost.sessionId = null
                }
                boost.resetSession()
                boost.setState(SessionState.UNAVAILABLE, snapshot)
                // The status embeds the failure code. A code of 7 gives "session_7", and a null
                // code gives "session_error".
                boost.reportStatus(
                    sessionKey,
                    "session_${sessionResult.code ?: "error"}",
                    snapshot
                )
            }
        }
    }
}
