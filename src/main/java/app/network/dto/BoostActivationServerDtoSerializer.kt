/*
 * Converts BoostActivationServerDto to and from five named elements: node_id, host, port, protocol
 * and config. deserialize reads elements in whatever order d.w reports them until it returns -1.
 * serialize writes each field only when it is non-null or d.t(descriptor) is true.
 */
package app.network.dto

object BoostActivationServerDtoSerializer :
    j7.A_2<BoostActivationServerDto> {
    /**
     * The order of these names fixes indices 0 to 4. The when branches, the serialize calls and
     * childSerializers must all follow the same order.
     */
    override val descriptor: h7.g =
        j7.W_2("com.elteto.core.network.BoostActivationServerDto", this, 5).apply {
            k("node_id", true)
            k("host", true)
            k("port", true)
            k("protocol", true)
            k("config", true)
        }

    override fun childSerializers(): Array<f7.a_2<*>> =
        arrayOf(
            app.main.O2_2.c(j7.i0_2.a),
            app.main.O2_2.c(j7.i0_2.a),
            app.main.O2_2.c(j7.F_2.a),
            app.main.O2_2.c(j7.i0_2.a),
            app.main.O2_2.c(ServerConfigDtoSerializer),
        )

    override fun deserialize(decoder: i7.c_2): BoostActivationServerDto {
        val descriptor = descriptor
        val d = decoder.b(descriptor)
        var nodeId: String? = null
        var host: String? = null
        var port: Int? = null
        var protocol: String? = null
        var config: ServerConfigDto? = null
        var index = 0
        var stop = false
        while (!stop) {
            // Any index other than -1 or 0 to 4 throws f7.i_2 with that index, so decoding fails
            // on an unknown element instead of skipping it.
            when (val idx = d.w(descriptor)) {
                -1 -> stop = true
                0 -> {
                    // The current local is passed into p. A field that never appears stays null
                    // and reaches the DTO constructor as null.
                    nodeId = d.p(descriptor, 0, j7.i0_2.a, nodeId) as String?
                    index = index or 0b00001
                }
                1 -> {
                    host = d.p(descriptor, 1, j7.i0_2.a, host) as String?
                    index = index or 0b00010
                }
                2 -> {
                    port = d.p(descriptor, 2, j7.F_2.a, port) as Int?
                    index = index or 0b00100
                }
                3 -> {
                    protocol = d.p(descriptor, 3, j7.i0_2.a, protocol) as String?
                    index = index or 0b01000
                }
                4 -> {
                    config = d.p(descriptor, 4, ServerConfigDtoSerializer, config) as ServerConfigDto?
                    index = index or 0b10000
                }
                else -> throw f7.i_2(idx)
            }
        }
        d.a(descriptor)
        return BoostActivationServerDto(nodeId, host, port, protocol, config)
    }

    override fun serialize(encoder: i7.d_2, value: BoostActivationServerDto) {
        val descriptor = descriptor
        val d = encoder.b(descriptor)
        // A null field is left out unless d.t(descriptor) is true. For example, a DTO with only
        // host and port set writes just elements 1 and 2.
        if (d.t(descriptor) || value.nodeId != null) {
            d.h(descriptor, 0, j7.i0_2.a, value.nodeId)
        }
        if (d.t(descriptor) || value.host != null) {
            d.h(descriptor, 1, j7.i0_2.a, value.host)
        }
        if (d.t(descriptor) || value.port != null) {
            d.h(descriptor, 2, j7.F_2.a, value.port)
        }
        if (d.t(descriptor) || value.protocol != null) {
            d.h(descriptor, 3, j7.i0_2.a, value.protocol)
        }
        if (d.t(descriptor) || value.config != null) {
            d.h(descriptor, 4, ServerConfigDtoSerializer, value.config)
        }
        d.a(descriptor)
    }

    override fun typeParametersSerializers(): Array<f7.a_2<*>> = j7.U_2.b
}
