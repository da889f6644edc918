/*
 * Runs as a resumable coroutine body whose label is 0 before connectWithDefaults starts and 1 when
 * resuming after it. The controller's connectJob field is cleared on every way out: normal
 * completion, an exception thrown by the call itself, and an exception delivered when the
 * coroutine resumes.
 */
package app.session2

/**
 * Runs a connection attempt and clears the controller's connect job once it ends, also on failure.
 */
class ConnectionRestarter(
    @JvmField val viewModel: TunnelController,
    completion: z6.c_2?,
    @JvmField val resetSession: Boolean,
) : B6.j_2(2, completion), J6.d_2 {
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: z6.c_2): z6.c_2 {
        return ConnectionRestarter(viewModel, completion, resetSession)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as U6.B_2, p2 as z6.c_2) as ConnectionRestarter).invokeSuspend(v6.D_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = A6.a_2.COROUTINE_SUSPENDED
        val controller = viewModel
        when (label) {
            0 -> {
                app.update.X4_2.c(result)
                try {
                    // resetSession is inverted into the reuse flag. resetSession=true connects
                    // with reuseSession=false, and resetSession=false connects with
                    // reuseSession=true.
                    val reuseSession = !resetSession
                    label = 1
                    if (TunnelController.connectWithDefaults(controller, false, reuseSession, this, 3) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    // Cleared before rethrowing, so a failed attempt does not leave the job
                    // reference set.
                    controller.connectJob = null
                    throw e
                }
            }
            1 -> {
                try {
                    app.update.X4_2.c(result)
                } catch (e: Throwable) {
                    controller.connectJob = null
                    throw e
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached after an immediate return or a successful resume. When the call suspends, this
        // line waits until the coroutine resumes.
        controller.connectJob = null
        return v6.D_2.a
    }
}
