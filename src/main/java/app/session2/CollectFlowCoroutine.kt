/*
 * Runs AwaitResultCoroutine under NonCancellable, so cancelling the caller cannot interrupt it
 * before it returns its result.
 */
package app.session2

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class CollectFlowCoroutine(
    private val principal: U6.I_2,
    private val holder: kotlin.jvm.internal.z_2,
) {
    suspend fun run(): Any? {
        return withContext(NonCancellable) {
            AwaitResultCoroutine(principal, holder).run()
        }
    }
}
