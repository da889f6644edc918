/*
 * Runs as a coroutine body that loops while the HomeUiState network notice has a code in
 * PlayerConstants.NOTICE_CODES. Each pass suspends on U6.E_2.k with 30000L, then calls
 * TunnelController.clearRecentError. label 0 goes straight to the check, 1 resumes after the wait
 * and 2 resumes after clearRecentError. Both resumed paths rejoin the same loop.
 */
package app.session2

import app.bootstrap.BootstrapResolver

/**
 * Retries every 30 seconds while the current network notice carries a retryable error code.
 */
class PreferencesSyncLoop(
    @JvmField val viewModel: TunnelController,
    @JvmField val preferences: BootstrapResolver,
    completion: z6.c_2?,
) : B6.j_2(2, completion), J6.d_2 {
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: z6.c_2): z6.c_2 {
        return PreferencesSyncLoop(viewModel, preferences, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as U6.B_2, p2 as z6.c_2) as PreferencesSyncLoop).invokeSuspend(v6.D_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = A6.a_2.COROUTINE_SUSPENDED
        val controller = viewModel
        when (label) {
            // On the first run the notice is checked before anything else, so a notice that does
            // not qualify ends the coroutine without calling clearRecentError.
            0 -> app.update.X4_2.c(result)
            1 -> {
                app.update.X4_2.c(result)
                label = 2
                if (TunnelController.clearRecentError(controller, preferences, this) === suspended) {
                    return suspended
                }
            }
            2 -> app.update.X4_2.c(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        while (true) {
            val retryableCodes = PlayerConstants.NOTICE_CODES
            val notice = (controller.uiState.value as HomeUiState).networkNotice
            // A null notice yields a null code, which ends the loop unless NOTICE_CODES contains
            // null.
            if (notice?.code !in retryableCodes) {
                return v6.D_2.a
            }
            label = 1
            if (U6.E_2.k(30000L, this) === suspended) {
                return suspended
            }
            // Set before the call so that, if it suspends, the resume goes to branch 2 and then
            // back to the check.
            label = 2
            if (TunnelController.clearRecentError(controller, preferences, this) === suspended) {
                return suspended
            }
        }
    }
}
