/*
 * Converts ReferralBindResult to and from five indexed fields declared in the init block.
 * deserialize collects fields in decoder order, marks each in the seen bitmask and checks that
 * indexes 0 to 2 all arrived. serialize always writes those three, and writes rewardPolicy and
 * rewardPolicyVersion only when output.t(serialDesc) is true or they are non-null.
 */
package app.model

import f7.i_2
import i7.c_2
import i7.d_2
import j7.A_2
import j7.F_2
import j7.U_2
import j7.W_2
import j7.i0_2
import app.main.O2_2

object ReferralBindResultSerializer : A_2<ReferralBindResult> {
    override val descriptor: h7.g

    init {
        val serialDesc = W_2("com.elteto.core.model.ReferralBindResult", this, 5)
        serialDesc.k("message", false)
        serialDesc.k("referrerMaskedEmail", false)
        serialDesc.k("rewardDays", false)
        serialDesc.k("rewardPolicy", true)
        serialDesc.k("rewardPolicyVersion", true)
        descriptor = serialDesc
    }

    override fun childSerializers(): Array<f7.a_2<*>> {
        // Position matches descriptor index: two i0_2 entries for the strings, F_2 for rewardDays,
        // and O2_2.c-wrapped entries for the two nullable fields.
        return arrayOf<f7.a_2<*>>(i0_2, i0_2, F_2, O2_2.c(i0_2), O2_2.c(F_2))
    }

    override fun deserialize(decoder: c_2): ReferralBindResult {
        val serialDesc: h7.g = descriptor
        val input = decoder.b(serialDesc)
        var message: String? = null
        var referrerMaskedEmail: String? = null
        var rewardPolicy: String? = null
        var rewardPolicyVersion: Int? = null
        var rewardDays: Int = 0
        var seen: Int = 0
        var reading: Boolean = true
        while (reading) {
            val index: Int = input.w(serialDesc)
            when (index) {
                -1 -> reading = false
                0 -> {
                    message = input.y(serialDesc, 0)
                    seen = seen or 1
                }

                1 -> {
                    referrerMaskedEmail = input.y(serialDesc, 1)
                    seen = seen or 2
                }

                2 -> {
                    rewardDays = input.t(serialDesc, 2)
                    seen = seen or 4
                }

                3 -> {
                    rewardPolicy = input.p(serialDesc, 3, i0_2, rewardPolicy)
                    seen = seen or 8
                }

                4 -> {
                    rewardPolicyVersion = input.p(serialDesc, 4, F_2, rewardPolicyVersion)
                    seen = seen or 16
                }

                else -> throw i_2(index)
            }
        }
        input.a(serialDesc)
        // message, referrerMaskedEmail and rewardDays are required
        if (7 != (seen and 7)) {
            // 7 covers bits 1, 2 and 4. If only message and rewardDays arrive, seen is 5, and 5
            // and 7 is 5, so U_2.h receives 5, 7 and the descriptor.
            U_2.h(seen, 7, serialDesc)
        }
        // message!! and referrerMaskedEmail!! throw NullPointerException if either is still null
        // here. A missing rewardPolicy or rewardPolicyVersion simply stays null.
        return ReferralBindResult(message!!, referrerMaskedEmail!!, rewardDays, rewardPolicy, rewardPolicyVersion)
    }

    override fun serialize(encoder: d_2, value: ReferralBindResult) {
        val serialDesc: h7.g = descriptor
        val output = encoder.b(serialDesc)
        output.m(serialDesc, 0, value.message)
        output.m(serialDesc, 1, value.referrerMaskedEmail)
        // Unlike the m calls, A takes the index first, the Int value second and the descriptor
        // last.
        output.A(2, value.rewardDays, serialDesc)
        if (output.t(serialDesc) || value.rewardPolicy != null) {
            output.h(serialDesc, 3, i0_2, value.rewardPolicy)
        }
        if (output.t(serialDesc) || value.rewardPolicyVersion != null) {
            output.h(serialDesc, 4, F_2, value.rewardPolicyVersion)
        }
        output.a(serialDesc)
    }

    override fun typeParametersSerializers(): Array<f7.a_2<*>> {
        return U_2.b
    }
}
