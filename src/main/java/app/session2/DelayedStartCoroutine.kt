package app.session2

/** Syncs the active session and refreshes its nodes. */
class DelayedStartCoroutine(
    private val appContext: TunnelController
) {
    suspend operator fun invoke() {
        // Node refresh is always requested; nothing syncs without an active session.
        appContext.appContext.configState.syncSessionIfActive(refreshNodes = true)
    }
}
