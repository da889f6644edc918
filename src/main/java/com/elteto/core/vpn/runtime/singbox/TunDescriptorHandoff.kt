/*
 * Hands over to a newly established Closeable and closes the previous one unless it is the same
 * instance, passing any close error to onCloseFailure rather than throwing it.
 */
package com.elteto.core.vpn.runtime.singbox

import java.io.Closeable

object TunDescriptorHandoff {
    fun <T : Closeable> adopt(
        previous: T?,
        established: T,
        onCloseFailure: (Throwable) -> Unit = {},
    ): T {
        if (previous !== null && previous !== established) {
            val result = runCatching { previous.close() }
            result.exceptionOrNull()?.let(onCloseFailure)
        }
        return established
    }
}
