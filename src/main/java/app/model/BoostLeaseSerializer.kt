/*
 * Converts BoostLease to and from a seven-element structure, and each element's index must be the
 * same in the descriptor, childSerializers, deserialize and serialize. Decoding reads elements in
 * whatever order the decoder reports their indexes and stops at -1, and only then builds the
 * object. Encoding always writes leaseId, but writes each of the six optional elements only when
 * it is non-null or the format asks for defaults. So a lease holding just a leaseId is encoded as
 * a single element and decodes back with nulls everywhere else.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object BoostLeaseSerializer : GeneratedSerializer<BoostLease> {
   /**
    * The element order here fixes the indexes 0 to 6 that the when branches and encode calls below
    * use; the serial name also appears in the MissingFieldException message.
    */
   override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.BoostLease") {
element("leaseId", String.serializer().descriptor)
element("grantId", String.serializer().nullable.descriptor, isOptional = true)
element("nodeId", String.serializer().nullable.descriptor, isOptional = true)
element("status", String.serializer().nullable.descriptor, isOptional = true)
element("connectionGeneration", Long.serializer().nullable.descriptor, isOptional = true)
element("activationDeadlineMillis", Long.serializer().nullable.descriptor, isOptional = true)
element("expiresAtMillis", Long.serializer().nullable.descriptor, isOptional = true)
}

   /**
    * Entries must follow the descriptor's element order: a plain String for leaseId, then three
    * nullable Strings and three nullable Longs.
    */
   override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> {
val string = String.serializer()
val long = Long.serializer()
return kotlin.arrayOf(string, string.nullable, string.nullable, string.nullable, long.nullable, long.nullable, long.nullable)
}

   override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): BoostLease = run {
// The structure opened here is closed by endStructure after the loop; skipping that call can leave
// the format's input out of step.
val compositeDecoder = decoder.beginStructure(this.descriptor)
var zLoop = true
var leaseId: String? = null
var grantId: String? = null
var nodeId: String? = null
var status: String? = null
var connectionGeneration: kotlin.Long? = null
var activationDeadlineMillis: kotlin.Long? = null
var expiresAtMillis: kotlin.Long? = null
// The loop ends only when decodeElementIndex reports -1; an index outside 0 to 6 throws
// UnknownFieldException rather than being skipped.
while (zLoop) {
when (val decodeElementIndex = compositeDecoder.decodeElementIndex(this.descriptor)) {
-1 -> zLoop = false
0 -> leaseId = compositeDecoder.decodeStringElement(this.descriptor, 0)
// The value read so far is passed in as the previous value, so an element that appears twice ends
// up with the decoder's result for the later read.
1 -> grantId = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 1, String.serializer(), grantId)
2 -> nodeId = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 2, String.serializer(), nodeId)
3 -> status = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 3, String.serializer(), status)
4 -> connectionGeneration = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 4, Long.serializer(), connectionGeneration)
5 -> activationDeadlineMillis = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 5, Long.serializer(), activationDeadlineMillis)
6 -> expiresAtMillis = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 6, Long.serializer(), expiresAtMillis)
else -> throw kotlinx.serialization.UnknownFieldException(decodeElementIndex)
}
}
// The structure is closed before any validation, so a missing leaseId is reported only after the
// whole input has been consumed.
compositeDecoder.endStructure(this.descriptor)
// leaseId is the only required element; the optional ones default to null
BoostLease(leaseId ?: throw MissingFieldException("leaseId", this.descriptor.serialName), grantId, nodeId, status, connectionGeneration, activationDeadlineMillis, expiresAtMillis)
}

   override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: BoostLease) {
val compositeEncoder = encoder.beginStructure(this.descriptor)
// leaseId is written unconditionally because it is the one required element and has no default to
// compare against.
compositeEncoder.encodeStringElement(this.descriptor, 0, value.leaseId)
// A null optional is left out unless shouldEncodeElementDefault is true; for example, grantId =
// null is omitted and decodes back as null, so the round trip still holds.
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 1) || value.grantId != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 1, String.serializer(), value.grantId)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 2) || value.nodeId != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 2, String.serializer(), value.nodeId)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 3) || value.status != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 3, String.serializer(), value.status)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 4) || value.connectionGeneration != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 4, Long.serializer(), value.connectionGeneration)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 5) || value.activationDeadlineMillis != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 5, Long.serializer(), value.activationDeadlineMillis)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 6) || value.expiresAtMillis != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 6, Long.serializer(), value.expiresAtMillis)
}
compositeEncoder.endStructure(this.descriptor)
}

   /**
    * BoostLease has no type parameters, so there are no parameter serializers to report.
    */
   override fun typeParametersSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}
