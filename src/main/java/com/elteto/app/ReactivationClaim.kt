/*
 * Adapts ReactivationFlowViewModel.claim to a plain no-argument callback.
 */
package com.elteto.app

private class ReactivationClaim(
    private val receiver: ReactivationFlowViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.claim()
    }
}
