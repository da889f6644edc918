/*
 * Pairs the traffic status with reward-card visibility and the selected plan tier.
 */
package app.session2

internal data class TrafficPaywallContextState(
  val context: TrafficStatus,
  val showRewardRecoveryCard: Boolean,
  val selectedUpgradePath: PlanTier,
)
