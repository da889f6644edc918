/*
 * Converts MessageActionDto to and from three optional string elements: label, url and deeplink,
 * at indices 0, 1 and 2. deserialize fills nullable locals from the elements d.w reports until -1,
 * then builds the DTO. serialize emits each field only when it is non-null or d.t(descriptor) is
 * true.
 */
package app.network.dto

object MessageActionDtoSerializer : j7.A_2<MessageActionDto> {
    /**
     * These names and their order set the indices used in deserialize and serialize. Reordering
     * one means reordering those places and childSerializers too.
     */
    override val descriptor: h7.g =
        j7.W_2("com.elteto.core.network.MessageActionDto", this, 3).apply {
            k("label", true)
            k("url", true)
            k("deeplink", true)
        }

    override fun childSerializers(): Array<f7.a_2<*>> =
        arrayOf(
            app.main.O2_2.c(j7.i0_2.a),
            app.main.O2_2.c(j7.i0_2.a),
            app.main.O2_2.c(j7.i0_2.a),
        )

    override fun deserialize(decoder: i7.c_2): MessageActionDto {
        val descriptor = descriptor
        val d = decoder.b(descriptor)
        var label: String? = null
        var url: String? = null
        var deeplink: String? = null
        // Bitmask of the fields read. With only url and deeplink it is 0b110 = 6. An absent field
        // keeps its null local, which is also the constructor's default.
        var index = 0
        var stop = false
        while (!stop) {
            // Any index other than -1, 0, 1 or 2 throws f7.i_2, so decoding stops at an unknown
            // element.
            when (val idx = d.w(descriptor)) {
                -1 -> stop = true
                0 -> {
                    label = d.p(descriptor, 0, j7.i0_2.a, label) as String?
                    index = index or 0b001
                }
                1 -> {
                    url = d.p(descriptor, 1, j7.i0_2.a, url) as String?
                    index = index or 0b010
                }
                2 -> {
                    deeplink = d.p(descriptor, 2, j7.i0_2.a, deeplink) as String?
                    index = index or 0b100
                }
                else -> throw f7.i_2(idx)
            }
        }
        d.a(descriptor)
        return MessageActionDto(label, url, deeplink)
    }

    override fun serialize(encoder: i7.d_2, value: MessageActionDto) {
        val descriptor = descriptor
        val d = encoder.b(descriptor)
        // With only url set and d.t(descriptor) false, just element 1 is written.
        if (d.t(descriptor) || value.label != null) {
            d.h(descriptor, 0, j7.i0_2.a, value.label)
        }
        if (d.t(descriptor) || value.url != null) {
            d.h(descriptor, 1, j7.i0_2.a, value.url)
        }
        if (d.t(descriptor) || value.deeplink != null) {
            d.h(descriptor, 2, j7.i0_2.a, value.deeplink)
        }
        d.a(descriptor)
    }

    override fun typeParametersSerializers(): Array<f7.a_2<*>> = j7.U_2.b
}
