/*
 * Adapts a String-taking suspend block into a no-argument one; request.value is read when the
 * block is invoked, not when it is built.
 */
package app.session2

internal class DelegatingInvoker2(private val block: suspend (String) -> Unit, private val request: TrafficState): suspend () -> Unit {

    override suspend fun invoke() {
        block(request.value)
    }
}
