package com.elteto.app

/**
 * Bounded defensive-catch taxonomy for non-fatal diagnostics. The wire value is the stable
 * key reported for each category.
 */
internal enum class NonFatalCategory(val wireValue: String) {
    /**
     * Wire values are the reported keys, so renaming one changes reported data.
     */
    DECODE_ERROR("decode_error"),
    STATE_INVARIANT("state_invariant"),
    BILLING_ERROR("billing_error"),
    TUNNEL_ABNORMAL_EXIT("tunnel_abnormal_exit"),
    APP_HANG("app_hang"),
}
