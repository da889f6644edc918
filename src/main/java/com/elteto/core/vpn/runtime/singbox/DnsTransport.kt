/*
 * Connects libbox's local DNS hooks to coroutine helpers and blocks the calling thread until each
 * finishes. From Android Q it supports raw message exchange; below Q, exchange reports error code
 * 2 at once, while lookup runs on any version.
 */
package com.elteto.core.vpn.runtime.singbox

import android.os.Build
import io.nekohasekai.libbox.ExchangeContext
import io.nekohasekai.libbox.LocalDNSTransport
import kotlinx.coroutines.runBlocking

class DnsTransport : LocalDNSTransport {
    override fun raw(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    override fun exchange(ctx: ExchangeContext, message: ByteArray) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ctx.errorCode(2)
            return
        }
        runBlocking { rawDnsQueryCoroutine(ctx, message) }
    }

    override fun lookup(ctx: ExchangeContext, network: String, domain: String) {
        runBlocking { dnsLookupCoroutine(ctx, domain, network) }
    }
}
