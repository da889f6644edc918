/*
 * Suspends on the receiver's retryLoop and returns whatever result it produces.
 */
package app.session2

suspend fun BackoffRetry.delegateCoroutine(): Any? {
    return retryLoop()
}
