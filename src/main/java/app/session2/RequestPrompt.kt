/*
 * Wraps a diagnostics request in a value typed as an event marker.
 */
package app.session2

import app.model.DiagnosticsRequest

internal data class RequestPrompt(val request: DiagnosticsRequest) : EventMarker
