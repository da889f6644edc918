package app.billing

import app.model.PassiveServerLatencySnapshot

/** A probe target paired with its measured latency. */
data class ProbeMeasurement(
    val target: ProbeTarget,
    val snapshot: PassiveServerLatencySnapshot,
)
