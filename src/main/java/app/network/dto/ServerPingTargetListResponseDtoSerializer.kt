/*
 * Converts ServerPingTargetListResponseDto to and from one element, servers. childSerializers,
 * deserialize and serialize all take its serializer from
 * ServerPingTargetListResponseDto.serializers[0].
 */
package app.network.dto

object ServerPingTargetListResponseDtoSerializer :
    j7.A_2<ServerPingTargetListResponseDto> {
    override val descriptor: h7.g =
        j7.W_2("com.elteto.core.network.ServerPingTargetListResponseDto", this, 1).apply {
            k("servers", true)
        }

    override fun childSerializers(): Array<f7.a_2<*>> = arrayOf(ServerPingTargetListResponseDto.serializers[0])

    override fun deserialize(decoder: i7.c_2): ServerPingTargetListResponseDto {
        val descriptor = descriptor
        val d = decoder.b(descriptor)
        val serializers = ServerPingTargetListResponseDto.serializers
        var servers: List<*>? = null
        // Bit 0 records whether servers was read, and that mask goes to the constructor with the
        // list. A mask of 0 means servers was absent, and the local stays null.
        var index = 0
        var stop = false
        while (!stop) {
            when (val idx = d.w(descriptor)) {
                -1 -> stop = true
                0 -> {
                    servers = d.C(descriptor, 0, serializers[0], servers) as List<*>?
                    index = index or 0b1
                }
                else -> throw f7.i_2(idx)
            }
        }
        d.a(descriptor)
        return ServerPingTargetListResponseDto(index, servers)
    }

    override fun serialize(encoder: i7.d_2, value: ServerPingTargetListResponseDto) {
        val descriptor = descriptor
        val d = encoder.b(descriptor)
        // servers is skipped only when it equals w6.t_2.u and d.t(descriptor) is false. Any other
        // value is written.
        if (d.t(descriptor) || value.servers != w6.t_2.u) {
            d.n(descriptor, 0, ServerPingTargetListResponseDto.serializers[0], value.servers)
        }
        d.a(descriptor)
    }

    override fun typeParametersSerializers(): Array<f7.a_2<*>> = j7.U_2.b
}
