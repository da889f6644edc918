/*
 * Runs the probe request through the app's probe runner as a suspend call, passing the plan's
 * timeout in milliseconds.
 */
package app.session2

import app.model.AutoSelectPlan
import app.model.AutoSelectProbe

class BoostEventCoroutine(val owner: TunnelController, val request: AutoSelectProbe, val config: AutoSelectPlan) :
    suspend () -> Any? {
    override suspend fun invoke(): Any? = owner.appContext.probeRunner.invoke(request, config.timing.timeoutMs)
}
