package app.session2

import app.model.LoggedOut

/** Runs the worker step, fires auto-connect when enabled and signed in, then processes the session result. */
internal suspend fun TunnelController.handleErrors() {
    appContext.ioWorker.runOnIoDispatcher(false)
    // Skipped when logged out. processSessionResult(null) still runs in either case.
    if (autoConnect && sessionInfo != LoggedOut) {
        // Failures of the auto-connect hook are ignored
        runCatching { appContext.onAutoConnect() }
    }
    processSessionResult(null)
}
