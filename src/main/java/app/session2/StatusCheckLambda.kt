package app.session2

import app.billing.UploadStatus
import app.coroutines.threadContextElement
import app.model.GroupedServer
import app.network.dto.TunnelSession
import app.network.dto.sessionContextElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend callbacks bound to [container]: one runs a connection step on the main
 * thread, the other hands a status to the diagnostics uploader.
 */
internal class StatusCheckLambda(
    private val container: AppContainer
) {

    /** The first two outcomes count as success, the third as failure. */
    suspend operator fun invoke(server: GroupedServer, session: TunnelSession, onSuccess: () -> Unit): Boolean {
        val controller = container.getSettingsStore()
        val id = server.id
        // The connect step runs on the main dispatcher, starting at once when already there, with
        // the thread and session context elements installed.
        val outcome = withContext(
            Dispatchers.Main.immediate + threadContextElement() + sessionContextElement(session)
        ) {
            controller.connect(session, id, onSuccess)
        }
        // This maps by the ordinal, not the name, so reordering the outcome enum changes which
        // results count as success; any ordinal past 2 throws.
        return when (outcome.ordinal) {
            0, 1 -> true
            2 -> false
            else -> throw NoWhenBranchMatchedException()
        }
    }

    suspend operator fun invoke(
        status: UploadStatus,
        token: String,
        userId: String
    ) = container.diagnosticsUploader.value.uploadDiagnostics(status, token, userId)

}
