/*
 * Runs foreground_confirm for the server's id through doWithTimeoutSafeCall, passing 1.
 */
package app.session2

private suspend fun SessionViewModel.foregroundConfirm(server: ServerEntry): Any? =
    doWithTimeoutSafeCall(server.id, "foreground_confirm", 1)
