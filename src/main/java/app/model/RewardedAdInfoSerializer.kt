/*
 * Converts RewardedAdInfo to and from an eleven-element structure whose indexes are shared by the
 * descriptor, childSerializers, deserialize and serialize. eligible is required. Two elements have
 * non-null defaults, entryPoints (an empty list) and lowTrafficThresholdRatio (0.2), and the other
 * eight are nullable with a default of null. Decoding collects elements in any order until -1 and
 * then fills each absent element with its default. Encoding leaves out any element that equals its
 * default unless the format asks for defaults. As a result, a compact encoding always decodes back
 * to an equal value.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
object RewardedAdInfoSerializer : GeneratedSerializer<RewardedAdInfo> {
   /**
    * Elements 6 and 7 are the only optional elements that are not nullable. entryPoints takes its
    * descriptor from RewardedAdInfo.fieldSerializers at index 6, and the same serializer is reused
    * in childSerializers, deserialize and serialize, so that entry alone decides the element's
    * shape.
    */
   override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.RewardedAdInfo") {
element("eligible", Boolean.serializer().descriptor)
element("remainingToday", Int.serializer().nullable.descriptor, isOptional = true)
element("remainingWeek", Int.serializer().nullable.descriptor, isOptional = true)
element("cooldownSeconds", Int.serializer().nullable.descriptor, isOptional = true)
element("lastGrantedAt", String.serializer().nullable.descriptor, isOptional = true)
element("product", String.serializer().nullable.descriptor, isOptional = true)
element("entryPoints", RewardedAdInfo.fieldSerializers.get(6).descriptor, isOptional = true)
element("lowTrafficThresholdRatio", Double.serializer().descriptor, isOptional = true)
element("adUnitId", String.serializer().nullable.descriptor, isOptional = true)
element("rewardBytes", Long.serializer().nullable.descriptor, isOptional = true)
element("nextEligibleAt", String.serializer().nullable.descriptor, isOptional = true)
}

   /**
    * The order must match the descriptor. Entry 6 is typed as KSerializer<*> because it is read
    * from fieldSerializers rather than from a builtin serializer.
    */
   override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> {
val int = Int.serializer()
val string = String.serializer()
return run {
val element: kotlinx.serialization.KSerializer<*> = RewardedAdInfo.fieldSerializers.get(6)
kotlin.arrayOf<KSerializer<*>>(Boolean.serializer(), int.nullable, int.nullable, int.nullable, string.nullable, string.nullable, element, Double.serializer(), string.nullable, Long.serializer().nullable, string.nullable)
}
}

   override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): RewardedAdInfo = run {
val compositeDecoder = decoder.beginStructure(this.descriptor)
var zLoop = true
var eligible: kotlin.Boolean? = null
var remainingToday: kotlin.Int? = null
var remainingWeek: kotlin.Int? = null
var cooldownSeconds: kotlin.Int? = null
var lastGrantedAt: kotlin.String? = null
var product: kotlin.String? = null
var entryPoints: kotlin.collections.List<kotlin.String>? = null
var lowTrafficThresholdRatio: kotlin.Double? = null
var adUnitId: kotlin.String? = null
var rewardBytes: kotlin.Long? = null
var nextEligibleAt: kotlin.String? = null
// Any index above 10 throws UnknownFieldException, so the decoder's element indexes must stay
// within this descriptor.
while (zLoop) {
val index = compositeDecoder.decodeElementIndex(this.descriptor)
when (index) {
-1 -> zLoop = false
0 -> {
// eligible is read as a plain Boolean, and if it never arrives the null check after the loop
// throws MissingFieldException.
eligible = compositeDecoder.decodeBooleanElement(this.descriptor, 0)
}
1 -> remainingToday = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 1, Int.serializer(), remainingToday)
2 -> remainingWeek = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 2, Int.serializer(), remainingWeek)
3 -> cooldownSeconds = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 3, Int.serializer(), cooldownSeconds)
4 -> lastGrantedAt = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 4, String.serializer(), lastGrantedAt)
5 -> product = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 5, String.serializer(), product)
// The cast to KSerializer<List<String>> is unchecked, with its warning silenced by the Suppress
// annotation, so entry 6 of fieldSerializers must really handle a List<String>.
6 -> entryPoints = compositeDecoder.decodeSerializableElement(this.descriptor, 6, RewardedAdInfo.fieldSerializers.get(6) as KSerializer<List<String>>, entryPoints)
// A plain Double element is used because the property cannot be null; when the element is absent,
// the variable stays null and 0.2 is filled in when the object is built.
7 -> lowTrafficThresholdRatio = compositeDecoder.decodeDoubleElement(this.descriptor, 7)
8 -> adUnitId = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 8, String.serializer(), adUnitId)
9 -> rewardBytes = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 9, Long.serializer(), rewardBytes)
10 -> nextEligibleAt = compositeDecoder.decodeNullableSerializableElement(this.descriptor, 10, String.serializer(), nextEligibleAt)
else -> throw kotlinx.serialization.UnknownFieldException(index)
}
}
// The structure is closed before the object is built, so MissingFieldException for eligible comes
// after all input has been read.
compositeDecoder.endStructure(this.descriptor)
// eligible is required; absent optional elements take the defaults that serialize() leaves out
RewardedAdInfo(eligible ?: throw MissingFieldException("eligible", this.descriptor.serialName), remainingToday, remainingWeek, cooldownSeconds, lastGrantedAt, product, entryPoints ?: kotlin.collections.emptyList(), lowTrafficThresholdRatio ?: 0.2, adUnitId, rewardBytes, nextEligibleAt)
}

   override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: RewardedAdInfo) {
val compositeEncoder = encoder.beginStructure(this.descriptor)
compositeEncoder.encodeBooleanElement(this.descriptor, 0, value.eligible)
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 1) || value.remainingToday != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 1, Int.serializer(), value.remainingToday)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 2) || value.remainingWeek != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 2, Int.serializer(), value.remainingWeek)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 3) || value.cooldownSeconds != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 3, Int.serializer(), value.cooldownSeconds)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 4) || value.lastGrantedAt != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 4, String.serializer(), value.lastGrantedAt)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 5) || value.product != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 5, String.serializer(), value.product)
}
// The check uses list equality, so any empty list is omitted; for example, [] is skipped while
// ["x"] is written, and decoding turns the absent element back into an empty list.
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 6) || value.entryPoints != kotlin.collections.emptyList<kotlin.String>()) {
compositeEncoder.encodeSerializableElement(this.descriptor, 6, RewardedAdInfo.fieldSerializers.get(6) as KSerializer<List<String>>, value.entryPoints)
}
// Only exactly 0.2 counts as the default; for example, 0.25 is written, while 0.2 is omitted and
// restored by the 0.2 fallback in deserialize.
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 7) || value.lowTrafficThresholdRatio != 0.2) {
compositeEncoder.encodeDoubleElement(this.descriptor, 7, value.lowTrafficThresholdRatio)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 8) || value.adUnitId != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 8, String.serializer(), value.adUnitId)
}
// rewardBytes follows the same rule as the other nullable elements, written only when non-null or
// when defaults are requested.
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 9) || value.rewardBytes != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 9, Long.serializer(), value.rewardBytes)
}
if (compositeEncoder.shouldEncodeElementDefault(this.descriptor, 10) || value.nextEligibleAt != null) {
compositeEncoder.encodeNullableSerializableElement(this.descriptor, 10, String.serializer(), value.nextEligibleAt)
}
compositeEncoder.endStructure(this.descriptor)
}

   /**
    * RewardedAdInfo has no type parameters, so this array is empty.
    */
   override fun typeParametersSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}
