package com.elteto.app

/** Why a diagnostics upload failed; RATE_LIMITED is the one a retry cannot mend. */
enum class DiagnosticsFailure {
    RATE_LIMITED,
    TOO_LARGE,
    RETRY_LATER,
}
