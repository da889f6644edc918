/*
 * A RewardResult variant that carries a RewardedAdStatus.
 */
package app.session2

import app.model.RewardedAdStatus

data class Rejected(val status: RewardedAdStatus) : RewardResult
