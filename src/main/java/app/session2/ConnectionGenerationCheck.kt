/*
 * Decides whether a generation token may proceed. It first waits on an optional gate, then
 * compares the token with a shared expected generation, and finally dispatches through the owner
 * controller.
 */
package app.session2

import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref

internal class ConnectionGenerationCheck(
    private val gate: CompletableDeferred<Boolean>?,
    private val generationRef: Ref.ObjectRef<Long>,
    private val ownerController: SessionController,
) {
    suspend fun check(generationToken: Long): Boolean {
        if (gate != null && !gate.await()) return false
        // A null expectation means nothing is pending, so any token passes without dispatch; a
        // completed dispatch clears it to reach that state.
        val expectedGeneration = generationRef.element ?: return true
        // Only the generation that is still expected gets dispatched.
        if (expectedGeneration != generationToken) return false
        val completed = ownerController.dispatcher.invoke(generationToken)
        if (completed) {
            generationRef.element = null
        }
        return completed
    }
}
