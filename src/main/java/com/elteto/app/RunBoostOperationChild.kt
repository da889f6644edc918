/*
 * Invokes the operation directly; runBoostForegroundOperation runs it inside an async child.
 */
package com.elteto.app

internal suspend fun runBoostOperationChild(operation: suspend () -> Unit) {
    operation()
}
