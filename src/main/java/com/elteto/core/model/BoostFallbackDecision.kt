package com.elteto.core.model

/** What decideBoostFallback tells the VPN runtime to do when a boost lease ends or fails. */
enum class BoostFallbackDecision {
    IGNORE,
    WAIT,
    FALL_BACK,
    ACTIVATION_TIMEOUT,
    DISCONNECT,
}
