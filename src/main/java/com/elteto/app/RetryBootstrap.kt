/*
 * Adapts the view model's retry into a plain no-argument callback.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapViewModel

private class RetryBootstrap(
    private val receiver: BootstrapViewModel
) : () -> Unit {
    override fun invoke() = receiver.retry()
}
