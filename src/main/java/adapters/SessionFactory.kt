/*
 * Builds a session from five untyped arguments. It casts them and makes a monitor chosen by the
 * endpoint's ordinal. It then combines config, monitor and executor into an e0_2. For the SNAPSHOT
 * endpoint, that e0_2 is wrapped in a T5.q_2, which is also stored on the config.
 */
package adapters

import X5.E_2
import X5.F_2
import X5.e0_2
import java.util.concurrent.ExecutorService
import y3.G_2

class SessionFactory : (Any?, Any?, Any?, Any?, Any?) -> Any? {
    private val kind: Int = 1

    override fun invoke(configValue: Any?, apiValue: Any?, endpointValue: Any?, localeValue: Any?, executorValue: Any?): Any? {
        // Each cast throws on a wrong type or a null, except the locale, which may be null.
        val config    = configValue as m_2
        val apiClient = apiValue as E_2
        val endpoint  = endpointValue as F_2
        val localeStr = localeValue as String?
        val execSvc   = executorValue as ExecutorService
        return when (kind) {
            0 -> e0_2(config, createMonitor(config, apiClient, endpoint, localeStr), execSvc)
            else -> {
                val queue = e0_2(config, createMonitor(config, apiClient, endpoint, localeStr), execSvc)
                val result: Any? = if (endpoint != F_2.SNAPSHOT) {
                    queue
                } else {
                    val snapshotQueue: T5.q_2 = T5.q_2(config, queue, localeStr, execSvc)
                    (config as? R5.c_2)?.S = snapshotQueue
                    snapshotQueue
                }
                result
            }
        }
    }

    private fun createMonitor(config: m_2, apiClient: E_2, endpoint: F_2, localeStr: String?): X5.o_2 = when (endpoint.ordinal) {
        0 -> G_2.a(config, apiClient, localeStr)
        // Only ordinals 0 and 1 are handled; any other throws before a queue is built.
        1 -> G_2.c(config, apiClient, localeStr)
        else -> throw NoWhenBranchMatchedException()
    }
}
