/*
 * Result of quick connect: one server, a shared auto-connect plan, or the paywall.
 */
package com.elteto.core.model

sealed interface QuickConnectTarget {
    data class Server(val server: GroupedServer) : QuickConnectTarget
    data class AutoConnectPlan(val plan: SharedNodeAutoConnect) : QuickConnectTarget
    data object Paywall : QuickConnectTarget
}
