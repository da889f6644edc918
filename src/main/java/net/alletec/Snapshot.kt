/*
 * Holds the raw network state strings that NetworkErrorReporter validates before sending.
 */
package net.alletec

data class Snapshot(
    val neutralProbe: String,
    val apiProbe: String,
    val appTunnel: String,
    val sysTunnel: String,
    val networkType: String?
)
