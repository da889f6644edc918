/*
 * Login result in which token and user have no defaults, so decoding fails without them; the other
 * five fields default to null.
 */
package app.network.dto

@kotlinx.serialization.Serializable
data class ClientLoginResponseDto(
    val token: String,
    val isNewUser: Boolean? = null,
    val user: UserDto,
    val device: ClientDeviceDto? = null,
    val trafficState: TrafficState? = null,
    val networkAccess: NetworkAccessDto? = null,
    val mergeStatus: String? = null
)
