/*
 * Holds the dismiss and scan callbacks and passes them to PromoQrScannerScreen when Content is
 * composed.
 */
package com.elteto.app

import androidx.compose.runtime.Composable

private class PromoQrScannerContent(
    private val onDismiss: () -> Unit,
    private val onCodeScanned: (String) -> Unit
) {
    @Composable
    fun Content() {
        PromoQrScannerScreen(
            onDismiss = onDismiss,
            onCodeScanned = onCodeScanned
        )
    }
}
