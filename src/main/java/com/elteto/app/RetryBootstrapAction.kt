/*
 * Function object that calls retry on the bootstrap view model when invoked.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapViewModel

private class RetryBootstrapAction(
    private val viewModel: BootstrapViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
