package com.elteto.app

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Composition local exposing the diagnostics upload controller; null when none is provided.
 */
val LocalDiagnosticsUpload =
    staticCompositionLocalOf<DiagnosticsUploadController?> { null }
