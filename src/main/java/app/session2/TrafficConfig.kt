/*
 * Holds a handler lambda that ignores its argument and a checkMessage method with an empty body.
 * The constructor's file argument is not kept as a property.
 */
package app.session2

import java.io.File

class TrafficConfig(
    file: File?
) {
    val handler: (Any?) -> Unit = { }

    companion object {
        private val DISABLED = TrafficConfig(null)
    }

    fun checkMessage(message: String) {
    }

    /** Always reports false. */
    fun isEnabled(enabled: Boolean): Boolean {
        when {
            enabled -> TrafficState.TRAFFIC_STATE_TIMEOUT
            else -> TrafficState.TRAFFIC_STATE_TIMEOUT
        }
        return false
    }

}
