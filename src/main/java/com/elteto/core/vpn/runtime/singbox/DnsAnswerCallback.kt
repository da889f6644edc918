/*
 * Adapts Android DnsResolver callbacks onto a libbox ExchangeContext and resumes the suspended
 * lookup coroutine. Kind 0 expects raw answer bytes from rawQuery; other kinds expect the
 * InetAddress collection returned by an address query. Each callback writes a result or error into
 * the context before resuming, so the waiting coroutine sees the context already filled.
 */
package com.elteto.core.vpn.runtime.singbox

import android.net.DnsResolver
import android.system.ErrnoException
import io.nekohasekai.libbox.ExchangeContext
import java.net.InetAddress
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class DnsAnswerCallback(
    private val context: ExchangeContext,
    private val continuation: CancellableContinuation<Unit>,
    private val kind: Int,
) : DnsResolver.Callback<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun onAnswer(answer: Any, rcode: Int) {
        when (kind) {
            0 -> {
                val bytes = answer as ByteArray
                // An rcode of 0 is the DNS no-error code; any other rcode is forwarded unchanged
                // through errorCode.
                if (rcode == 0) context.rawSuccess(bytes) else context.errorCode(rcode)
                continuation.resume(Unit)
            }
            else -> {
                val addresses = answer as Collection<InetAddress>
                if (rcode == 0) {
                    // Addresses without a host string are dropped, and the rest are joined by
                    // newlines, so two addresses a and b become "a\nb".
                    val response = addresses.mapNotNull { it.hostAddress }.joinToString("\n")
                    context.success(response)
                } else {
                    context.errorCode(rcode)
                }
                continuation.resume(Unit)
            }
        }
    }

    override fun onError(e: DnsResolver.DnsException) {
        when (kind) {
            0 -> {
                // Both branches behave the same: an errno cause is reported as an errno and the
                // coroutine resumes normally, while any other cause sets errorCode(2) and resumes
                // with the exception, so the suspended caller throws it.
                val cause = e.cause
                if (cause is ErrnoException) {
                    context.errnoCode(cause.errno)
                    continuation.resume(Unit)
                } else {
                    context.errorCode(2)
                    continuation.resumeWithException(e)
                }
            }
            else -> {
                val cause = e.cause
                if (cause is ErrnoException) {
                    context.errnoCode(cause.errno)
                    continuation.resume(Unit)
                } else {
                    context.errorCode(2)
                    continuation.resumeWithException(e)
                }
            }
        }
    }
}
