/*
 * Pairs the name of a failure stage with its error text.
 */
package com.elteto.app

data class ConnectFailureTelemetry(
    val stage: String,
    val err: String,
)
