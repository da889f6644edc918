/*
 * Starts the timed scope through the coordinator only when the coordinator reports that key and
 * scope as eligible.
 */
package app.session2

class GatedAction(
    private val gate: BoostCoordinator,
    private val key: String,
    private val item: TimedScope,
) {
    suspend fun run() {
        if (gate.isEligible(key, item)) {
            gate.start(item)
        }
    }
}
