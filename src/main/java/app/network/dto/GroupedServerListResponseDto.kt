package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * Missing sections decode as null and a missing server list as empty.
 */
@Serializable
data class GroupedServerListResponseDto(
    val servers: List<ServerDto> = emptyList(),
    val networkAccess: NetworkAccessDto? = null,
    val autoConnect: SharedNodeAutoConnectDto? = null,
    val acceptanceSession: SharedNodeAcceptanceSessionDto? = null,
    val growthAcceptance: GrowthAcceptancePoolDto? = null,
    val autoSelect: k7.n_2? = null,
) {
    companion object {
        /**
         * Slot 0 is servers' list serializer, which GroupedServerListResponseDtoSerializer reads
         * (and puts straight into its childSerializers, so the slot is not nullable). The other
         * five fields use their own serializers there, so they have no slot here.
         */
        val fieldSerializers: Array<KSerializer<*>> = arrayOf(ListSerializer(GroupedServerDto.serializer()))
    }
}
