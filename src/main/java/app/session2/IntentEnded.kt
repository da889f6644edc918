/*
 * A telemetry event whose name is intent_ended: followed by the given reason.
 */
package app.session2

data class IntentEnded(val reason: String) : TelemetryEvent() {
    private val endedKey: String = "intent_ended:$reason"
    override fun eventName(): String {
        return this.endedKey
    }
}
