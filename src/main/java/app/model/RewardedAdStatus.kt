/*
 * Holds status text, reward bytes, optional grant time and traffic snapshot; not Serializable.
 */
package app.model

data class RewardedAdStatus(
    val status: String,
    val rewardBytes: Long,
    val grantedAtEpochMillis: Long?,
    val trafficState: TrafficStateSnapshot?
)
