/*
 * Function object that calls dismiss on the diagnostics upload controller when invoked.
 */
package com.elteto.app

private class DismissDiagnosticsAction(
    private val controller: DiagnosticsUploadController,
) : () -> Unit {
    override fun invoke() = controller.dismiss()
}
