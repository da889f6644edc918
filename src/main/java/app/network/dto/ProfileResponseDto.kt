/*
 * Holds optional profile fields, each null when absent from the input. As a ResultCallback, it
 * also keeps whatever A_2 value is passed to dispatch, outside the serialized fields.
 */
package app.network.dto

import k7.A_2
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class ProfileResponseDto(
    val user: ProfileUserDto? = null,
    val id: String? = null,
    val email: String? = null,
    val status: String? = null,
    val plan: PlanDto? = null,
    val hasActivePromo: Boolean? = null,
    val promoExpiresAt: String? = null,
    val premiumAccessSource: String? = null,
    val premiumPaidProvider: String? = null,
    val planExpiresAt: String? = null,
    val trafficState: TrafficState? = null,
    val networkAccess: NetworkAccessDto? = null,
    val welcomeGift: WelcomeGiftDto? = null
) : ResultCallback {
    // Set after decoding; not part of the serialized form.
    @Transient
    private var session: A_2? = null

    /**
     * Overwrites any earlier value, so passing null clears it.
     */
    override fun dispatch(session: A_2?) {
        this.session = session
    }
}
