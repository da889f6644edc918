/*
 * Turns presentAccountOffer on a ReactivationFlowViewModel into a plain no-argument callback.
 */
package com.elteto.app

internal class PresentAccountOfferAction(
    private val receiver: ReactivationFlowViewModel,
) : () -> Unit {
    override fun invoke() {
                                    receiver.presentAccountOffer()
    }
}
