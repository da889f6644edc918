/*
 * Converts PromoActiveState to and from kotlinx.serialization formats; all four elements are
 * required and non-nullable. Deserialize records each element it reads as a bit. After
 * endStructure, it throws MissingFieldException naming every absent element before building the
 * object. Serialize writes all four fields unconditionally, since none is optional.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object PromoActiveStateSerializer : GeneratedSerializer<PromoActiveState> {
    /**
     * Indexes 0 to 3 fix the positions used by every decode and encode call below; durationDays is
     * the only Int.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.PromoActiveState") {
        element("planName", String.serializer().descriptor, isOptional = false)
        element("durationDays", Int.serializer().descriptor, isOptional = false)
        element("activatedAt", String.serializer().descriptor, isOptional = false)
        element("expiresAt", String.serializer().descriptor, isOptional = false)
    }

    /**
     * Must list serializers in descriptor order: String, Int, String, String.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            Int.serializer(),
            String.serializer(),
            String.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): PromoActiveState {
        val serialDesc = descriptor
        var localStruct = decoder.beginStructure(serialDesc)
        // bitmask of the elements that were read
        var localBM = 0
        // This starts at 0 only because an Int cannot be null. The 0x2 bit, not the value, proves
        // the field was read, so a real 0 in the input is accepted.
        var durationDays = 0
        var planName: String? = null
        var activatedAt: String? = null
        var expiresAt: String? = null
        var readAll = true
        // The loop ends on -1; any other unknown index raises SerializationException.
        while (readAll) {
            val index = localStruct.decodeElementIndex(serialDesc)
            when (index) {
                -1 -> {
                    readAll = false
                }
                0 -> {
                    planName = localStruct.decodeStringElement(serialDesc, 0)
                    localBM = localBM or 0x1
                }
                1 -> {
                    durationDays = localStruct.decodeIntElement(serialDesc, 1)
                    localBM = localBM or 0x2
                }
                2 -> {
                    activatedAt = localStruct.decodeStringElement(serialDesc, 2)
                    localBM = localBM or 0x4
                }
                3 -> {
                    expiresAt = localStruct.decodeStringElement(serialDesc, 3)
                    localBM = localBM or 0x8
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        localStruct.endStructure(serialDesc)
        // all four elements are required
        if ((localBM and 0xF) != 0xF) {
            // For example, input with planName and expiresAt only gives localBM 0x9. Bits 1 and 2
            // are clear, so durationDays and activatedAt are both named as missing.
            throw MissingFieldException(
                (0 until 4).filter { (localBM and (1 shl it)) == 0 }.map { serialDesc.getElementName(it) },
                serialDesc.serialName
            )
        }
        // The mask check above guarantees the three strings were assigned, so these assertions
        // cannot throw.
        return PromoActiveState(planName!!, durationDays, activatedAt!!, expiresAt!!)
    }

    /**
     * All four fields are encoded every time, with no default check, because each is required on
     * decode.
     */
    override fun serialize(encoder: Encoder, value: PromoActiveState) {
        val serialDesc = descriptor
        val localOutput = encoder.beginStructure(serialDesc)
        localOutput.encodeStringElement(serialDesc, 0, value.planName)
        localOutput.encodeIntElement(serialDesc, 1, value.durationDays)
        localOutput.encodeStringElement(serialDesc, 2, value.activatedAt)
        localOutput.encodeStringElement(serialDesc, 3, value.expiresAt)
        localOutput.endStructure(serialDesc)
    }

    /**
     * PromoActiveState is not generic, so this array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
