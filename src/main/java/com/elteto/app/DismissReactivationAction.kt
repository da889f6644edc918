/*
 * Function object that calls dismiss on the reactivation flow view model when invoked.
 */
package com.elteto.app

private class DismissReactivationAction(
    private val viewModel: ReactivationFlowViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismiss()
}
