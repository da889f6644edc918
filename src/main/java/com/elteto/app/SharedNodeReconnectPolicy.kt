/*
 * Decides whether a dropped shared-node session should be reconnected automatically. An
 * interruption records the node, its automatic pool and the time. The two reconnect checks then
 * each spend one of a limited number of attempts, but only while that record is within its time
 * window, the network is usable and the VPN is idle. A successful connection or a user disconnect
 * clears the record.
 */
package com.elteto.app

class SharedNodeReconnectPolicy(
    private val maxAttempts: Int = MAX_ATTEMPTS,
    private val windowMillis: Long = WINDOW_MILLIS,
    private val nowMillis: () -> Long = System::currentTimeMillis
) {
    private var nodeId: String? = null
    private var attempts = 0
    private var interruptedAtMillis = 0L
    private var lastLabel: String? = null
    private var automaticPool: String? = null

    fun onSharedSessionInterrupted(
        interruptedNodeId: String,
        actualAutomaticPool: String? = null
    ) {
        // Attempts carry over when the same node is interrupted again, so repeated drops of one
        // node share one limit until clear runs.
        if (interruptedNodeId != nodeId) {
            attempts = 0
        }
        nodeId = interruptedNodeId
        automaticPool = actualAutomaticPool
        interruptedAtMillis = nowMillis()
    }

    fun clear() {
        nodeId = null
        automaticPool = null
        attempts = 0
    }

    fun onConnected() = clear()

    fun onUserDisconnected() = clear()

    fun shouldReconnectNow(
        networkLabel: String?,
        vpnIdle: Boolean
    ): Boolean = networkLabel in USABLE_NETWORKS && consumeAttempt(vpnIdle)

    fun shouldReconnect(
        networkLabel: String,
        vpnIdle: Boolean
    ): Boolean {
        val previous = lastLabel
        lastLabel = networkLabel
        // lastLabel is updated even when false is returned, so a repeated label such as WiFi
        // followed by WiFi yields false the second time.
        return networkLabel in USABLE_NETWORKS &&
            previous != networkLabel &&
            consumeAttempt(vpnIdle)
    }

    // The interrupted node is only remembered within the reconnect window.
    val interruptedNodeId: String?
        get() = nodeId?.takeIf {
            // With the 5-minute default, an interruption at time t is still reported at t+300000
            // ms but not at t+300001 ms.
            nowMillis() - interruptedAtMillis <= windowMillis
        }

    val interruptedAutomaticPool: String?
        get() = automaticPool.takeIf { interruptedNodeId != null }

    private fun consumeAttempt(vpnIdle: Boolean): Boolean =
        interruptedNodeId != null && vpnIdle && attempts < maxAttempts && run {
            attempts++
            true
        }

    companion object {
        const val MAX_ATTEMPTS = 3
        const val WINDOW_MILLIS = 5 * 60_000L
        const val IMMEDIATE_DELAY_MILLIS = 3_000L
        private val USABLE_NETWORKS = setOf(
            "WiFi", "Cellular", "Ethernet", "Other"
        )

        fun target(
            interruptedNodeId: String?,
            listedServerIdForNode: String?
        ): String? = interruptedNodeId?.let { listedServerIdForNode }
    }
}
