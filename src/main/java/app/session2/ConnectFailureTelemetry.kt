/*
 * Holds a failure stage label and error text as a value with data-class equality.
 */
package app.session2

internal data class ConnectFailureTelemetry(val stage: String, val err: String)
