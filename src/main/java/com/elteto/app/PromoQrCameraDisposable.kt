/*
 * Cleans up camera scanning when a Compose disposable effect ends: it unbinds the camera use
 * cases, closes the barcode scanner, then shuts down the camera executor.
 */
package com.elteto.app

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import java.util.concurrent.ExecutorService

private class PromoQrCameraDisposable(
    private val scope: DisposableEffectScope,
    private val cameraExecutor: ExecutorService,
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    private val barcodeScanner: BarcodeScanner
) : DisposableEffectResult {
    override fun dispose() {
        // The provider is read only after its future has completed, so dispose does not block, and
        // runCatching stops a failure here from skipping the later cleanup steps.
        runCatching {
            if (cameraProviderFuture.isDone) {
                cameraProviderFuture.get().unbindAll()
            }
        }
        runCatching { barcodeScanner.close() }
        cameraExecutor.shutdown()
    }
}
