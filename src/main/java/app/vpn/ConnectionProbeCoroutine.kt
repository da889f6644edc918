/*
 * Returns false at once unless readinessCheck passes, otherwise whatever awaitReady(100, 50L)
 * returns.
 */
package app.vpn

import app.session2.Analytics

suspend fun connectionProbeCoroutine(analytics: Analytics): Boolean {
    if (!analytics.readinessCheck()) return false
    return analytics.awaitReady(100, 50L)
}
