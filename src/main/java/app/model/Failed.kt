/*
 * Carries a failure reason and its DisconnectClassification as a VpnState.
 */
package app.model

data class Failed(
    val reason: String,
    val classification: DisconnectClassification
) : VpnState
