package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Payload рецепта активации.
 */
@Serializable
data class BoostActivationDto(
    val lease: BoostLeaseDto? = null,
    val server: BoostActivationServerDto? = null,
    val recovery: k7.A_2? = null,
)
