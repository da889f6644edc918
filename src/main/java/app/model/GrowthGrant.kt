/*
 * Holds a growth grant whose five properties are all nullable and default to null.
 */
package app.model

import f7.g

@g
data class GrowthGrant(
    val id: String? = null,

    val campaignCode: String? = null,

    val rewardBytes: Long? = null,

    val grantedAt: String? = null,

    val status: String? = null
) {
    companion object
}
