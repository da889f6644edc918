/*
 * Converts RevenueCatBindResponseDto to and from eight optional elements, from status through
 * product_identifier, each holding a string, a boolean or an int. deserialize gathers elements
 * into nullable locals until d.w returns -1. It then passes the locals, plus a bitmask of the
 * elements seen, to the DTO constructor. serialize writes a field only when it is non-null or
 * d.t(descriptor) is true.
 */
package app.network.dto

object RevenueCatBindResponseDtoSerializer :
    j7.A_2<RevenueCatBindResponseDto> {
    /**
     * Declaration order fixes indices 0 to 7. The when branches, the serialize calls and
     * childSerializers all follow it.
     */
    override val descriptor: h7.g =
        j7.W_2("com.elteto.core.network.RevenueCatBindResponseDto", this, 8).apply {
            k("status", true)
            k("synced", true)
            k("revenuecat_id", true)
            k("active_entitlement", true)
            k("plan_name", true)
            k("plan_expires_at", true)
            k("device_limit", true)
            k("product_identifier", true)
        }

    /**
     * Serializers are returned in element order, each wrapped by app.main.O2_2.c: the string one
     * for elements 0, 2, 4, 5 and 7, the boolean one for 1 and 3, and j7.F_2.a for 6.
     */
    override fun childSerializers(): Array<f7.a_2<*>> {
        val stringSerializer = j7.i0_2.a
        val booleanSerializer = j7.g.a
        return arrayOf(
            app.main.O2_2.c(stringSerializer),
            app.main.O2_2.c(booleanSerializer),
            app.main.O2_2.c(stringSerializer),
            app.main.O2_2.c(booleanSerializer),
            app.main.O2_2.c(stringSerializer),
            app.main.O2_2.c(stringSerializer),
            app.main.O2_2.c(j7.F_2.a),
            app.main.O2_2.c(stringSerializer),
        )
    }

    override fun deserialize(decoder: i7.c_2): RevenueCatBindResponseDto {
        val descriptor = descriptor
        val d = decoder.b(descriptor)
        var status: String? = null
        var synced: Boolean? = null
        var revenueCatId: String? = null
        var activeEntitlement: Boolean? = null
        var planName: String? = null
        var planExpiresAt: String? = null
        var deviceLimit: Int? = null
        var productIdentifier: String? = null
        // Bit n is set when element n is read. With only status and device_limit present, index is
        // 1 or 64 = 65, and that value goes to the constructor as its first argument.
        var index = 0
        var stop = false
        while (!stop) {
            // Elements may arrive in any order. Any index outside -1 to 7 throws f7.i_2.
            when (val idx = d.w(descriptor)) {
                -1 -> stop = true
                0 -> {
                    // The local's previous value is handed to p. If an element repeats, its bit is
                    // ORed in again, which leaves index unchanged.
                    status = d.p(descriptor, 0, j7.i0_2.a, status) as String?
                    index = index or 0b000000001
                }
                1 -> {
                    synced = d.p(descriptor, 1, j7.g.a, synced) as Boolean?
                    index = index or 0b000000010
                }
                2 -> {
                    revenueCatId = d.p(descriptor, 2, j7.i0_2.a, revenueCatId) as String?
                    index = index or 0b000000100
                }
                3 -> {
                    activeEntitlement = d.p(descriptor, 3, j7.g.a, activeEntitlement) as Boolean?
                    index = index or 0b000001000
                }
                4 -> {
                    planName = d.p(descriptor, 4, j7.i0_2.a, planName) as String?
                    index = index or 0b000010000
                }
                5 -> {
                    planExpiresAt = d.p(descriptor, 5, j7.i0_2.a, planExpiresAt) as String?
                    index = index or 0b000100000
                }
                6 -> {
                    deviceLimit = d.p(descriptor, 6, j7.F_2.a, deviceLimit) as Int?
                    index = index or 0b001000000
                }
                7 -> {
                    productIdentifier = d.p(descriptor, 7, j7.i0_2.a, productIdentifier) as String?
                    index = index or 0b010000000
                }
                else -> throw f7.i_2(idx)
            }
        }
        d.a(descriptor)
        // index goes first, ahead of the eight field values in declaration order.
        return RevenueCatBindResponseDto(
            index,
            status,
            synced,
            revenueCatId,
            activeEntitlement,
            planName,
            planExpiresAt,
            deviceLimit,
            productIdentifier,
        )
    }

    override fun serialize(encoder: i7.d_2, value: RevenueCatBindResponseDto) {
        val descriptor = descriptor
        val d = encoder.b(descriptor)
        // A null status is omitted unless d.t(descriptor) is true. For example, a DTO with only
        // synced and device_limit set writes just elements 1 and 6.
        if (d.t(descriptor) || value.status != null) {
            d.h(descriptor, 0, j7.i0_2.a, value.status)
        }
        if (d.t(descriptor) || value.synced != null) {
            d.h(descriptor, 1, j7.g.a, value.synced)
        }
        if (d.t(descriptor) || value.revenueCatId != null) {
            d.h(descriptor, 2, j7.i0_2.a, value.revenueCatId)
        }
        if (d.t(descriptor) || value.activeEntitlement != null) {
            d.h(descriptor, 3, j7.g.a, value.activeEntitlement)
        }
        if (d.t(descriptor) || value.planName != null) {
            d.h(descriptor, 4, j7.i0_2.a, value.planName)
        }
        if (d.t(descriptor) || value.planExpiresAt != null) {
            d.h(descriptor, 5, j7.i0_2.a, value.planExpiresAt)
        }
        if (d.t(descriptor) || value.deviceLimit != null) {
            d.h(descriptor, 6, j7.F_2.a, value.deviceLimit)
        }
        if (d.t(descriptor) || value.productIdentifier != null) {
            d.h(descriptor, 7, j7.i0_2.a, value.productIdentifier)
        }
        d.a(descriptor)
    }

    override fun typeParametersSerializers(): Array<f7.a_2<*>> = j7.U_2.b
}
