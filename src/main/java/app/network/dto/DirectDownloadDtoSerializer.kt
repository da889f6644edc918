/*
 * Converts DirectDownloadDto to and from any kotlinx.serialization format by driving the encoder
 * and decoder one element at a time through a five-element descriptor. The descriptor fixes each
 * field's serial name and index: version 0, build 1, url 2, sha256 3 and size_bytes 4.
 * deserialize, serialize and childSerializers all depend on those indices. Every element is marked
 * optional, so decoding builds the object from whatever subset arrives and leaves the rest null.
 * Encoding skips null fields unless the format asks for defaults. The file-level suppression lets
 * the code reach the library's internal serializer classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(InternalSerializationApi::class)
object DirectDownloadDtoSerializer : GeneratedSerializer<DirectDownloadDto> {
    /**
     * The descriptor is built once, when the object initialises, and is passed this serializer as
     * its owner. The serial name given here is the one formats see, not the Kotlin package path.
     */
    private val DESCRIPTOR: SerialDescriptor = run {
        val elementsCount: Int = 5
        val initDescriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.DirectDownloadDto", this, elementsCount)
        // The second argument marks an element as optional. All five elements pass true, so no key
        // is required on decode.
        initDescriptor.addElement("version", true)
        initDescriptor.addElement("build", true)
        initDescriptor.addElement("url", true)
        initDescriptor.addElement("sha256", true)
        // The serial name is size_bytes, while the property is sizeBytes, so input must use the
        // snake_case key for the size to be read.
        initDescriptor.addElement("size_bytes", true)
        initDescriptor
    }

    override val descriptor: SerialDescriptor
        get() = DESCRIPTOR

    /**
     * Entries must follow the element indices. The last one is a nullable Long rather than a
     * String because index 4 is size_bytes.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable, LongSerializer.nullable)

    override fun deserialize(decoder: Decoder): DirectDownloadDto {
        val serialDesc = descriptor
        val serialDecoder = decoder.beginStructure(serialDesc)
        // Stays true until the decoder reports that the structure holds no more elements.
        var flag: Boolean = true
        var property1: String? = null
        var property2: String? = null
        var property3: String? = null
        var property4: String? = null
        var property5: Long? = null
        // Each element read sets its own bit, so url plus size_bytes gives 4 or 16 = 20.
        var properBitMask: Int = 0
        // Elements are read in whatever order the input presents them. decodeElementIndex returns
        // -1 (DECODE_DONE) once nothing is left, and any index above 4 falls to the else branch,
        // which throws UnknownFieldException.
        while (flag) {
            when (val readIndex: Int = serialDecoder.decodeElementIndex(serialDesc)) {
                -1 -> flag = false
                0 -> {
                    // The current value is passed as the previous value, so a key that appears
                    // twice is simply read again into the same variable.
                    property1 = serialDecoder.decodeNullableSerializableElement(serialDesc, 0, StringSerializer, property1)
                    properBitMask = properBitMask or 1
                }
                1 -> {
                    property2 = serialDecoder.decodeNullableSerializableElement(serialDesc, 1, StringSerializer, property2)
                    properBitMask = properBitMask or 2
                }
                2 -> {
                    property3 = serialDecoder.decodeNullableSerializableElement(serialDesc, 2, StringSerializer, property3)
                    properBitMask = properBitMask or 4
                }
                3 -> {
                    property4 = serialDecoder.decodeNullableSerializableElement(serialDesc, 3, StringSerializer, property4)
                    properBitMask = properBitMask or 8
                }
                4 -> {
                    property5 = serialDecoder.decodeNullableSerializableElement(serialDesc, 4, LongSerializer, property5)
                    properBitMask = properBitMask or 16
                }
                else -> throw UnknownFieldException(readIndex)
            }
        }
        // endStructure must come after the loop so the decoder can close the structure it opened
        // in beginStructure.
        serialDecoder.endStructure(serialDesc)
        // The arguments follow the constructor's parameter order, which matches the element
        // indices, so size_bytes comes after the four strings.
        return DirectDownloadDto(property1, property2, property3, property4, property5)
    }

    /**
     * Each field is written only when it is non-null or when shouldEncodeElementDefault is true
     * for its index. With default encoding off, a DTO that has only url set writes just the url
     * element.
     */
    override fun serialize(encoder: Encoder, value: DirectDownloadDto) {
        val serialDesc = descriptor
        val serialEncoder = encoder.beginStructure(serialDesc)
        if (serialEncoder.shouldEncodeElementDefault(serialDesc, 0) || value.version != null) {
            serialEncoder.encodeNullableSerializableElement(serialDesc, 0, StringSerializer, value.version)
        }
        if (serialEncoder.shouldEncodeElementDefault(serialDesc, 1) || value.build != null) {
            serialEncoder.encodeNullableSerializableElement(serialDesc, 1, StringSerializer, value.build)
        }
        if (serialEncoder.shouldEncodeElementDefault(serialDesc, 2) || value.url != null) {
            serialEncoder.encodeNullableSerializableElement(serialDesc, 2, StringSerializer, value.url)
        }
        if (serialEncoder.shouldEncodeElementDefault(serialDesc, 3) || value.sha256 != null) {
            serialEncoder.encodeNullableSerializableElement(serialDesc, 3, StringSerializer, value.sha256)
        }
        // sizeBytes uses LongSerializer to match the Long entry at index 4 in childSerializers.
        if (serialEncoder.shouldEncodeElementDefault(serialDesc, 4) || value.sizeBytes != null) {
            serialEncoder.encodeNullableSerializableElement(serialDesc, 4, LongSerializer, value.sizeBytes)
        }
        // Closes the structure opened above, and must stay paired with beginStructure.
        serialEncoder.endStructure(serialDesc)
    }

    /**
     * DirectDownloadDto has no type parameters, so an empty array is returned.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
