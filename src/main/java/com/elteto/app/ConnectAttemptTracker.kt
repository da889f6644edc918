/*
 * Holds the request id of the latest open attempt; it is null until one is set.
 */
package com.elteto.app

internal class ConnectAttemptTracker {
    var lastOpenRequestId: String? = null
}
