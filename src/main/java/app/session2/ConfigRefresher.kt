/*
 * Runs as a coroutine body bound to a PromoConnectionController. It calls
 * PromoConnectionController.refresh once, then completes with Unit.
 */
package app.session2

class ConfigRefresher(
    @JvmField val owner: PromoConnectionController,
    completion: z6.c_2?,
) : B6.j_2(2, completion), J6.d_2 {
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: z6.c_2): z6.c_2 {
        return ConfigRefresher(owner, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as U6.B_2, p2 as z6.c_2) as ConfigRefresher).invokeSuspend(v6.D_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = A6.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                app.update.X4_2.c(result)
                label = 1
                // label is set to 1 first, so a suspended refresh resumes into branch 1 and
                // completes without calling refresh again. Any other label throws.
                if (PromoConnectionController.refresh(owner, this) === suspended) {
                    return suspended
                }
            }
            1 -> app.update.X4_2.c(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return v6.D_2.a
    }
}
