/*
 * Runs as a coroutine body that first suspends on U6.E_2.k with 3000L, then reads the
 * TunnelController's state to decide whether a retry may run. The idle flag is true only when
 * every activity indicator on the controller is quiet. A retry also needs the current network key
 * to be in AutoRetryPolicy.eligibleNetworks and a last failure to be recorded. Each retry
 * increases the policy's attempts counter before retryConnection is called.
 */
package app.session2

import app.model.Failed
import app.model.Idle

/**
 * After a short pause, retries the connection when the tunnel is idle and the retry budget allows it.
 */
class ConnectionStatusUpdater(
    @JvmField val viewModel: TunnelController,
    completion: z6.c_2?,
) : B6.j_2(2, completion), J6.d_2 {
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: z6.c_2): z6.c_2 {
        return ConnectionStatusUpdater(viewModel, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as U6.B_2, p2 as z6.c_2) as ConnectionStatusUpdater).invokeSuspend(v6.D_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = A6.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                app.update.X4_2.c(result)
                label = 1
                if (U6.E_2.k(3000L, this) === suspended) {
                    return suspended
                }
            }
            1 -> app.update.X4_2.c(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val controller = viewModel
        val idle: Boolean
        // idle is true only when all of these hold: connectState is Idle or Failed; neither
        // isReconnecting nor autoReconnecting is set; eventSink2 and activeSession are null; the
        // quick test is not running; neither connectJob nor monitorJob is active. A null job
        // counts as inactive.
        if ((controller.connectState == Idle || controller.connectState is Failed) &&
            !controller.isReconnecting && controller.eventSink2 == null
        ) {
            val connectJob = controller.connectJob
            if ((connectJob == null || !connectJob.isActive) &&
                !(controller.clock.currentState as SharedNodeQuickTestUiState).isRunning &&
                !controller.autoReconnecting && controller.activeSession == null
            ) {
                val monitorJob = controller.monitorJob
                idle = monitorJob == null || !monitorJob.isActive
            } else {
                idle = false
            }
        } else {
            idle = false
        }
        // The provider's result is cast to String, so a value of any other type throws here.
        val networkKey = controller.appContext.networkKeyProvider.invoke() as String
        val retryPolicy = controller.retryPolicy
        if (networkKey in AutoRetryPolicy.eligibleNetworks && retryPolicy.lastFailure() != null && idle) {
            val attempts = retryPolicy.attempts
            // Example: with maxAttempts 3 and attempts 2, one more retry runs and attempts becomes
            // 3. The next pass sees 3 and skips the retry. Nothing in this class resets attempts.
            if (attempts < retryPolicy.maxAttempts) {
                retryPolicy.attempts = attempts + 1
                TunnelController.retryConnection(controller)
            }
        }
        return v6.D_2.a
    }
}
