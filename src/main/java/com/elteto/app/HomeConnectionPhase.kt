package com.elteto.app

/**
 * Lists the connection states the home screen tells apart. The states carry no data.
 */
enum class HomeConnectionPhase {
    RECOVERING,
    SWITCHING,
    CONNECTED,
    VERIFYING,
    CONNECTING,
    DISCONNECTING,
    PREPARING,
    DISCONNECTED
}
