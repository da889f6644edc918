/*
 * Converts BoostFallbackEvent to and from a structured encoding through ten indexed fields
 * declared in the init block, from leaseId at index 0 to deliveryState at index 9. deserialize
 * takes fields in whatever order the decoder yields them and records each arrival as one bit in
 * seen. It then checks a required-field mask before building the event. serialize always writes
 * indexes 0, 1, 4 and 5, and writes the other six only when output.t(serialDesc) is true or the
 * value is non-null or true. For every field, the descriptor index, the childSerializers position
 * and the bit number must agree.
 */
package app.model

import f7.i_2
import i7.c_2
import i7.d_2
import j7.A_2
import j7.L_2
import j7.U_2
import j7.W_2
import j7.i0_2
import app.main.O2_2

object BoostFallbackEventSerializer : A_2<BoostFallbackEvent> {
    override val descriptor: h7.g

    init {
        // The count 10 must equal the number of k calls below. The true flag marks exactly the six
        // fields that the required mask in deserialize leaves out.
        val serialDesc = W_2("com.elteto.core.model.BoostFallbackEvent", this, 10)
        serialDesc.k("leaseId", false)
        serialDesc.k("connectionGeneration", false)
        serialDesc.k("grantId", true)
        serialDesc.k("fallbackNodeId", true)
        serialDesc.k("succeeded", false)
        serialDesc.k("atElapsedMillis", false)
        serialDesc.k("firstExperience", true)
        serialDesc.k("activationTimedOut", true)
        serialDesc.k("endedConnection", true)
        serialDesc.k("deliveryState", true)
        descriptor = serialDesc
    }

    override fun childSerializers(): Array<f7.a_2<*>> {
        val longSerializer = L_2
        val grantIdSerializer = O2_2.c(i0_2)
        val fallbackNodeIdSerializer = O2_2.c(i0_2)
        // Array position equals descriptor index. O2_2.c wraps exactly the entries for the four
        // nullable properties, while the Booleans at 4, 6 and 7 use the bare j7.g entry.
        return arrayOf<f7.a_2<*>>(i0_2, longSerializer, grantIdSerializer, fallbackNodeIdSerializer, j7.g, L_2, j7.g, j7.g,
            O2_2.c(DisconnectReportSerializer), O2_2.c(BoostExpiryDeliveryStateSerializer)
        )
    }

    override fun deserialize(decoder: c_2): BoostFallbackEvent {
        val serialDesc: h7.g = descriptor
        val input = decoder.b(serialDesc)
        // The event gets these initial values for any absent field, because all ten are passed
        // straight to the constructor. For example, a missing firstExperience becomes false.
        var leaseId: String? = null
        var connectionGeneration: Long = 0L
        var grantId: String? = null
        var fallbackNodeId: String? = null
        var succeeded: Boolean = false
        var atElapsedMillis: Long = 0L
        var firstExperience: Boolean = false
        var activationTimedOut: Boolean = false
        var endedConnection: PendingTrafficDisconnectReport? = null
        var deliveryState: BoostExpiryDeliveryState? = null
        var seen: Int = 0
        var reading: Boolean = true
        while (reading) {
            // Fields may arrive in any order. A repeated index overwrites the earlier value while
            // its bit stays set. Any index other than -1 and 0 to 9 throws i_2.
            val index: Int = input.w(serialDesc)
            when (index) {
                -1 -> reading = false
                0 -> {
                    leaseId = input.y(serialDesc, 0)
                    seen = seen or 1
                }

                1 -> {
                    connectionGeneration = input.e(serialDesc, 1)
                    seen = seen or 2
                }

                2 -> {
                    grantId = input.p(serialDesc, 2, i0_2, grantId)
                    seen = seen or 4
                }

                3 -> {
                    fallbackNodeId = input.p(serialDesc, 3, i0_2, fallbackNodeId)
                    seen = seen or 8
                }

                4 -> {
                    succeeded = input.l(serialDesc, 4)
                    seen = seen or 16
                }

                5 -> {
                    atElapsedMillis = input.e(serialDesc, 5)
                    seen = seen or 32
                }

                6 -> {
                    firstExperience = input.l(serialDesc, 6)
                    seen = seen or 64
                }

                7 -> {
                    activationTimedOut = input.l(serialDesc, 7)
                    seen = seen or 128
                }

                8 -> {
                    endedConnection = input.p(serialDesc, 8, DisconnectReportSerializer, endedConnection)
                    seen = seen or 256
                }

                9 -> {
                    deliveryState = input.p(serialDesc, 9, BoostExpiryDeliveryStateSerializer, deliveryState)
                    seen = seen or 512
                }

                else -> throw i_2(index)
            }
        }
        input.a(serialDesc)
        // leaseId, connectionGeneration, succeeded and atElapsedMillis are required
        if (0x33 != (seen and 0x33)) {
            // 0x33 is bits 1, 2, 16 and 32. A payload with only leaseId, connectionGeneration and
            // succeeded gives seen 0x13, so the masked value differs and U_2.h receives 0x13, 0x33
            // and the descriptor.
            U_2.h(seen, 0x33, serialDesc)
        }
        // leaseId!! throws NullPointerException if leaseId is still null at this point.
        return BoostFallbackEvent(leaseId!!, connectionGeneration, grantId, fallbackNodeId, succeeded, atElapsedMillis,
            firstExperience, activationTimedOut, endedConnection, deliveryState)
    }

    override fun serialize(encoder: d_2, value: BoostFallbackEvent) {
        val serialDesc: h7.g = descriptor
        val output = encoder.b(serialDesc)
        output.m(serialDesc, 0, value.leaseId)
        output.f(serialDesc, 1, value.connectionGeneration)
        // An optional field is skipped only when output.t(serialDesc) is false and the value is
        // null or false. Reading it back then yields the same null or false from the initial
        // values in deserialize.
        if (output.t(serialDesc) || value.grantId != null) {
            output.h(serialDesc, 2, i0_2, value.grantId)
        }
        if (output.t(serialDesc) || value.fallbackNodeId != null) {
            output.h(serialDesc, 3, i0_2, value.fallbackNodeId)
        }
        output.p(serialDesc, 4, value.succeeded)
        output.f(serialDesc, 5, value.atElapsedMillis)
        if (output.t(serialDesc) || value.firstExperience) {
            output.p(serialDesc, 6, value.firstExperience)
        }
        if (output.t(serialDesc) || value.activationTimedOut) {
            output.p(serialDesc, 7, value.activationTimedOut)
        }
        if (output.t(serialDesc) || value.endedConnection != null) {
            output.h(serialDesc, 8, DisconnectReportSerializer, value.endedConnection)
        }
        if (output.t(serialDesc) || value.deliveryState != null) {
            output.h(serialDesc, 9, BoostExpiryDeliveryStateSerializer, value.deliveryState)
        }
        output.a(serialDesc)
    }

    override fun typeParametersSerializers(): Array<f7.a_2<*>> {
        return U_2.b
    }
}
