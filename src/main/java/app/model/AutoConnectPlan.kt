/*
 * Wraps a SharedNodeAutoConnect plan as one case of AutoConnectState.
 */
package app.model

data class AutoConnectPlan(val plan: SharedNodeAutoConnect) : AutoConnectState
