/*
 * Gives whole seconds until resend, zero when unset or past, e.g. 2500 ms left gives 2.
 */
package com.elteto.core.model

fun EmailCodeDispatch.resendSecondsRemaining(
    nowEpochMillis: Long = System.currentTimeMillis(),
): Int {
    val resendAt = resendAtEpochMillis ?: return 0
    return ((resendAt - nowEpochMillis).coerceAtLeast(0L) / 1000L).toInt()
}
