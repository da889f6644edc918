/*
 * Function object that calls confirm on the diagnostics upload controller when invoked.
 */
package com.elteto.app

private class ConfirmDiagnosticsAction(
    private val controller: DiagnosticsUploadController,
) : () -> Unit {
    override fun invoke() = controller.confirm()
}
