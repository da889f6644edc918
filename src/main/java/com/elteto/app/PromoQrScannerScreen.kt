/*
 * Shows a camera preview with a close button and reads QR codes from the back camera. When the
 * lifecycle owner is set, a disposable effect builds the preview and analysis use cases and binds
 * them once the camera provider is ready. Each analysed frame goes to ML Kit, and two atomic flags
 * ensure that at most one code is delivered and that nothing binds after disposal. Disposal
 * unbinds the camera, closes the scanner and stops the analysis thread.
 */
package com.elteto.app

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.elteto.core.designsystem.EltetoColors
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Camera preview that reads QR codes with ML Kit and hands the first code it finds to
 * onCodeScanned, once.
 */
@Composable
internal fun PromoQrScannerScreen(
    onDismiss: () -> Unit,
    onCodeScanned: (String) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The PreviewView is remembered, so AndroidView and the preview use case share one view across
    // recompositions.
    val previewView = remember { PreviewView(context) }
    // rememberUpdatedState lets the analysis callback call the newest onCodeScanned without
    // restarting the camera.
    val currentOnCodeScanned = rememberUpdatedState(onCodeScanned)
    // The effect is keyed on the lifecycle owner, so a new owner disposes the old setup and binds
    // again.
    DisposableEffect(lifecycleOwner) {
        val mainExecutor = ContextCompat.getMainExecutor(context)
        // Analysis runs on its own single thread, so ML Kit calls stay off the main thread.
        val cameraExecutor = Executors.newSingleThreadExecutor()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        val barcodeScanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build(),
        )
        // delivered lets only one code be reported, and disposed stops a late provider callback
        // from binding the camera after the screen is gone.
        val delivered = AtomicBoolean(false)
        val disposed = AtomicBoolean(false)
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        // Frames arriving while one is analysed are dropped.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysis.setAnalyzer(cameraExecutor) { imageProxy ->
            val image = imageProxy.image
            // Every ImageProxy must be closed, or ImageAnalysis stops delivering frames. Frames
            // without an image, or that arrive after a code was delivered, are closed right away.
            if (image == null || delivered.get()) {
                imageProxy.close()
                return@setAnalyzer
            }
            // The rotation is passed on so that ML Kit can read codes in frames taken at any
            // device orientation.
            barcodeScanner.process(InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees))
                .addOnSuccessListener { barcodes ->
                    val code = barcodes.firstNotNullOfOrNull { it.rawValue }
                    // compareAndSet wins only once, so if two frames finish with codes, only the
                    // first one reaches the callback.
                    if (code != null && delivered.compareAndSet(false, true)) {
                        // The callback is posted to the main thread because the success listener
                        // can run elsewhere.
                        mainExecutor.execute { currentOnCodeScanned.value(code) }
                    }
                }
                .addOnCompleteListener { imageProxy.close() }
        }
        // The listener runs on the main executor. unbindAll clears earlier use cases before the
        // preview and analysis are bound to the lifecycle.
        cameraProviderFuture.addListener({
            // Failures in get or binding are swallowed, which leaves the preview blank instead of
            // crashing the screen.
            if (!disposed.get()) runCatching {
                val cameraProvider = cameraProviderFuture.get()
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            }
        }, mainExecutor)
        onDispose {
            disposed.set(true)
            // Each release is wrapped so one failure cannot skip the others; get() blocks, so
            // unbind only once the provider is ready.
            runCatching {
                if (cameraProviderFuture.isDone) {
                    cameraProviderFuture.get().unbindAll()
                }
            }
            runCatching { barcodeScanner.close() }
            // shutdown accepts no new work but lets a frame already being analysed finish.
            cameraExecutor.shutdown()
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(EltetoColors.BgPrimary)
            .testTag("elteto.promo.scanner"),
    ) {
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
        Text(
            text = localizedString("Scan QR", "مسح QR", "扫描二维码", "اسکن QR", "QR Tara"),
            color = EltetoColors.TextPrimary,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 24.dp),
        )
        IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
            Icon(
                Icons.Outlined.Close,
                contentDescription = localizedString("Close", "إغلاق", "关闭", "بستن", "Kapat"),
                tint = EltetoColors.TextPrimary,
            )
        }
    }
}
