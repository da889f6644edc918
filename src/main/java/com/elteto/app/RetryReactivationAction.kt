/*
 * Function object that calls retry on the reactivation flow view model when invoked.
 */
package com.elteto.app

private class RetryReactivationAction(
    private val viewModel: ReactivationFlowViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
