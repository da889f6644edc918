package com.elteto.app

/** What the post-connect health check asks for: keep the connection, or stop it and show the message. */
internal sealed interface PostConnectHealthCheckAction {
    data object ConfirmConnection : PostConnectHealthCheckAction

    data class DisconnectAndSurfaceError(val message: String) : PostConnectHealthCheckAction
}
