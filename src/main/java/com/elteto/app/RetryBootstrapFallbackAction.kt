/*
 * Function object that calls retry on the bootstrap view model, as the plain retry action does.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapViewModel

private class RetryBootstrapFallbackAction(
    private val viewModel: BootstrapViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
