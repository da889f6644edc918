/*
 * Implements the io.sentry.transport f_2 interface by handing each envelope to an inner c_2
 * transport. The inner transport is rebuilt whenever the URL from replaceUrlBase, computed from
 * config.url and the value of dsnSupplier, changes. Each send recomputes that URL under the object
 * lock and swaps in a new c_2 when needed, closing the old one on its own thread. One rate limiter
 * is shared by every inner transport. The other overrides read the current inner transport under
 * the same lock and do nothing while none exists yet.
 */
package app.session2

import app.main.replaceUrlBase
import app.runtime.DispatchRunnable
import app.session2.Dj
import io.sentry.H_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.transport.c_2
import io.sentry.transport.f_2

internal class EltetoSentryTransport(
    private val options: SentryAndroidOptions,
    private val config: PreferenceStore,
    private val dsnSupplier: DsnSupplier
) : f_2 {

    private val rateLimiter = e3.k(
        options.monotonicTicker,
        options
    )
    private var transport: c_2? = null
    private var cachedDsn: String? = null

    override fun m(envelope: Dj, hint: H_2) {
        val activeTransport = synchronized(this@EltetoSentryTransport) {
            val currentDsn = replaceUrlBase(
                originalUrl = config.url.toString(),
                urlOverride = dsnSupplier()
            )
            val currentTransport = transport
            // A new c_2 is built on the first send, or when the URL differs from cachedDsn; if the
            // supplier's value changes, the next send gets a fresh transport with the new URL and
            // the same headers.
            val updatedTransport = if (currentTransport == null || currentDsn != cachedDsn) {
                c_2(
                    options,
                    rateLimiter,
                    options.transportGate,
                    PreferenceStore(currentDsn, config.headers)
                ).also { replacement ->
                    transport = replacement
                    cachedDsn = currentDsn
                    // On the first build there is no previous transport, so nothing is closed.
                    if (currentTransport != null) {
                        // Close the replaced transport off the calling thread.
                        Thread(
                            DispatchRunnable(this, currentTransport),
                            "elteto-sentry-transport-close"
                        ).start()
                    }
                }
            } else {
                currentTransport
            }
            updatedTransport
        }

        // The send runs outside the synchronized block, so a slow send does not stop other threads
        // from reading or replacing the transport.
        activeTransport.m(envelope, hint)
    }

    override fun f(): Boolean {
        // Before any send has created a transport, this reports true.
        return synchronized(this) { transport }?.f() ?: true
    }

    override fun g(timeoutMillis: Long) {
        synchronized(this) { transport }?.g(timeoutMillis)
    }

    override fun c(paused: Boolean) {
        synchronized(this) { transport }?.c(paused)
    }

    override fun e(): e3.k {
        return rateLimiter
    }

    override fun close() {
        c(false)
    }
}
