/*
 * Function object that calls decline on the diagnostics upload controller when invoked.
 */
package com.elteto.app

private class DeclineDiagnosticsAction(
    private val controller: DiagnosticsUploadController,
) : () -> Unit {
    override fun invoke() = controller.decline()
}
