package com.elteto.app

/**
 * Confirms the connection when the tunnel is reachable; otherwise disconnects and
 * surfaces the given error message.
 */
internal object PostConnectHealthCheckPolicy {
    fun action(
        isReachable: Boolean,
        tunnelUnreachableMessage: String,
    ): PostConnectHealthCheckAction = if (isReachable) {
        PostConnectHealthCheckAction.ConfirmConnection
    } else {
        // The caller supplies the message, so this policy holds no user-facing text.
        PostConnectHealthCheckAction.DisconnectAndSurfaceError(tunnelUnreachableMessage)
    }
}
