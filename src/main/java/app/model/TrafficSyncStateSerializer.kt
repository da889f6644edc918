/*
 * Converts TrafficSyncState, a 23-element record, to and from kotlinx.serialization formats. The
 * record holds cached traffic figures, authoritative access data, prompt flags, disconnect-report
 * lists and an optional cached rewarded ad. The descriptor, childSerializers, the slots and
 * branches in deserialize, and the checks in serialize all share indexes 0 to 22, so adding or
 * moving a property means changing all four in step. deserialize sets bit n of flag for each index
 * n it reads and passes that mask to the constructor as seen1. serialize omits each element that
 * equals the value it is compared against, unless the format asks for defaults.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object TrafficSyncStateSerializer : GeneratedSerializer<app.model.TrafficSyncState> {
  /**
   * elementsCount must equal the 23 addElement calls below, and every element is optional, so any
   * subset of them decodes.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    serialName="com.elteto.core.model.TrafficSyncState",
  generatedSerializer=TrafficSyncStateSerializer, elementsCount=23).apply {
    this.addElement(elementName="cachedTrafficUsed", isOptional=true)
    this.addElement(elementName="cachedTrafficLimit", isOptional=true)
    this.addElement(elementName="cachedTrafficRemaining", isOptional=true)
    this.addElement(elementName="cachedQuotaCycleId", isOptional=true)
    this.addElement(elementName="cachedTrafficStateVersion", isOptional=true)
    this.addElement(elementName="cachedTrafficUpdatedAtEpochMillis", isOptional=true)
    this.addElement(elementName="cachedTrafficIsExhausted", isOptional=true)
    this.addElement(elementName="cachedTrafficIsUnlimited", isOptional=true)
    this.addElement(elementName="authoritativeNetworkAccess", isOptional=true)
    this.addElement(elementName="authoritativePrincipalFingerprint", isOptional=true)
    this.addElement(elementName="authoritativeAuthGeneration", isOptional=true)
    this.addElement(elementName="extensionSessionBytes", isOptional=true)
    this.addElement(elementName="extensionTrafficMilestone", isOptional=true)
    this.addElement(elementName="pendingRewardRecovery", isOptional=true)
    this.addElement(elementName="trafficExhaustionDisconnect", isOptional=true)
    this.addElement(elementName="trafficExhaustedBannerDismissed", isOptional=true)
    this.addElement(elementName="pendingTrafficExhaustionUpgradePrompt", isOptional=true)
    this.addElement(elementName="trafficExhaustionUpgradePromptConsumed", isOptional=true)
    this.addElement(elementName="lastSharedNodesUpgradePromptedStateVersion", isOptional=true)
    this.addElement(elementName="shadowTrafficUsed", isOptional=true)
    this.addElement(elementName="pendingDisconnectReports", isOptional=true)
    this.addElement(elementName="reportedDisconnectConnectionIds", isOptional=true)
    this.addElement(elementName="cachedRewardedAd", isOptional=true)
  }

  /**
   * Positions match the descriptor: 0, 11 and 19 are non-null Long, and 6, 7 and 13 to 17 are
   * plain Boolean. Element 8 is a non-null NetworkAccess and 22 is a nullable RewardedAdInfo.
   * Elements 12, 20 and 21 take their serializers from TrafficSyncState.serializers at the same
   * index, and deserialize and serialize use those same entries.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(LongSerializer,
    LongSerializer.nullable,
    LongSerializer.nullable,
    StringSerializer.nullable,
    LongSerializer.nullable,
    LongSerializer.nullable,
    BooleanSerializer,
    BooleanSerializer,
    NetworkAccessSerializer,
    StringSerializer.nullable,
    LongSerializer.nullable,
    LongSerializer,
    TrafficSyncState.serializers[12],
    BooleanSerializer,
    BooleanSerializer,
    BooleanSerializer,
    BooleanSerializer,
    BooleanSerializer,
    LongSerializer.nullable,
    LongSerializer,
    TrafficSyncState.serializers[20],
    TrafficSyncState.serializers[21],
    app.model.RewardedAdInfoSerializer.nullable)

  /**
   * Reads elements in whatever order the decoder reports them, fills one slot per index, and
   * builds the object only after DECODE_DONE and endStructure.
   */
  override fun deserialize(decoder: Decoder): TrafficSyncState = run {
    val dec = decoder.beginStructure(descriptor)
    // bitmask of the elements read from the input
    var flag = 0
    // Slots for elements absent from input keep these initial values (0L, false or null) and reach
    // the constructor with their bit in flag still clear.
    var slot0 = 0L
    var slot1: Long? = null
    var slot2: Long? = null
    var slot3: String? = null
    var slot4: Long? = null
    var slot5: Long? = null
    var slot6 = false
    var slot7 = false
    // Element 8 decodes with a non-null serializer, but this slot starts at null, so absent input
    // passes null with bit 0x100 unset.
    var slot8: NetworkAccess? = null
    var slot9: String? = null
    var slot10: Long? = null
    var slot11 = 0L
    var slot12: TrafficMilestone? = null
    var slot13 = false
    var slot14 = false
    var slot15 = false
    var slot16 = false
    var slot17 = false
    var slot18: Long? = null
    var slot19 = 0L
    // These are typed List<*> because the serializers at indexes 20 and 21 give back an untyped
    // value that is cast when it is read.
    var slot20: List<*>? = null
    var slot21: List<*>? = null
    var slot22: RewardedAdInfo? = null
    mainloop@while (true) {
      // Any index above 22 ends decoding with UnknownFieldException.
      when (val index = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break@mainloop
        0 -> {
          // For example, input holding only elements 0, 8 and 22 leaves flag = 0x1 | 0x100 |
          // 0x400000 = 0x400101.
          slot0 = dec.decodeLongElement(descriptor=descriptor, index=0)
          flag = flag or 0x1
        }

        1 -> {
          slot1 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=1, deserializer=LongSerializer, previousValue=slot1)
          flag = flag or 0x2
        }

        2 -> {
          slot2 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=2, deserializer=LongSerializer, previousValue=slot2)
          flag = flag or 0x4
        }

        3 -> {
          slot3 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=3, deserializer=StringSerializer, previousValue=slot3)
          flag = flag or 0x8
        }

        4 -> {
          slot4 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=4, deserializer=LongSerializer, previousValue=slot4)
          flag = flag or 0x10
        }

        5 -> {
          slot5 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=5, deserializer=LongSerializer, previousValue=slot5)
          flag = flag or 0x20
        }

        6 -> {
          slot6 = dec.decodeBooleanElement(descriptor=descriptor, index=6)
          flag = flag or 0x40
        }

        7 -> {
          slot7 = dec.decodeBooleanElement(descriptor=descriptor, index=7)
          flag = flag or 0x80
        }

        8 -> {
          slot8 = dec.decodeSerializableElement(descriptor=descriptor, index=8,
       deserializer=NetworkAccessSerializer, previousValue=slot8)
          flag = flag or 0x100
        }

        9 -> {
          slot9 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=9, deserializer=StringSerializer, previousValue=slot9)
          flag = flag or 0x200
        }

        10 -> {
          slot10 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=10, deserializer=LongSerializer, previousValue=slot10)
          flag = flag or 0x400
        }

        11 -> {
          slot11 = dec.decodeLongElement(descriptor=descriptor, index=11)
          flag = flag or 0x800
        }

        12 -> {
          // The value from serializers[12] is untyped, so the cast to TrafficMilestone throws
          // ClassCastException if that serializer yields another type.
          slot12 = dec.decodeSerializableElement(descriptor=descriptor, index=12,
       deserializer=TrafficSyncState.serializers[12], previousValue=slot12) as TrafficMilestone
          flag = flag or 0x1000
        }

        13 -> {
          slot13 = dec.decodeBooleanElement(descriptor=descriptor, index=13)
          flag = flag or 0x2000
        }

        14 -> {
          slot14 = dec.decodeBooleanElement(descriptor=descriptor, index=14)
          flag = flag or 0x4000
        }

        15 -> {
          slot15 = dec.decodeBooleanElement(descriptor=descriptor, index=15)
          flag = flag or 0x8000
        }

        16 -> {
          slot16 = dec.decodeBooleanElement(descriptor=descriptor, index=16)
          flag = flag or 0x10000
        }

        17 -> {
          slot17 = dec.decodeBooleanElement(descriptor=descriptor, index=17)
          flag = flag or 0x20000
        }

        18 -> {
          slot18 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=18, deserializer=LongSerializer, previousValue=slot18)
          flag = flag or 0x40000
        }

        19 -> {
          slot19 = dec.decodeLongElement(descriptor=descriptor, index=19)
          flag = flag or 0x80000
        }

        20 -> {
          // Like index 12, this entry is cast from an untyped result; index 21 below works the
          // same way.
          slot20 = dec.decodeSerializableElement(descriptor=descriptor, index=20,
       deserializer=TrafficSyncState.serializers[20], previousValue=slot20) as List<*>
          flag = flag or 0x100000
        }

        21 -> {
          slot21 = dec.decodeSerializableElement(descriptor=descriptor, index=21,
       deserializer=TrafficSyncState.serializers[21], previousValue=slot21) as List<*>
          flag = flag or 0x200000
        }

        22 -> {
          // cachedRewardedAd may arrive as an explicit null, which still sets bit 0x400000.
          slot22 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=22, deserializer=app.model.RewardedAdInfoSerializer, previousValue=slot22)
          flag = flag or 0x400000
        }

        else -> throw UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // seen1 carries the read mask, so the constructor gets both the slot values and which of them
    // were actually present.
    TrafficSyncState(cachedTrafficUsed=slot0,
    cachedTrafficLimit=slot1, cachedTrafficRemaining=slot2, cachedQuotaCycleId=slot3,
    cachedTrafficStateVersion=slot4, cachedTrafficUpdatedAtEpochMillis=slot5,
    cachedTrafficIsExhausted=slot6, cachedTrafficIsUnlimited=slot7,
    authoritativeNetworkAccess=slot8, authoritativePrincipalFingerprint=slot9,
    authoritativeAuthGeneration=slot10, extensionSessionBytes=slot11,
    extensionTrafficMilestone=slot12, pendingRewardRecovery=slot13,
    trafficExhaustionDisconnect=slot14, trafficExhaustedBannerDismissed=slot15,
    pendingTrafficExhaustionUpgradePrompt=slot16,
    trafficExhaustionUpgradePromptConsumed=slot17,
    lastSharedNodesUpgradePromptedStateVersion=slot18, shadowTrafficUsed=slot19,
    pendingDisconnectReports=slot20, reportedDisconnectConnectionIds=slot21,
    cachedRewardedAd=slot22, seen1=flag)
  }

  /**
   * Each element is written when shouldEncodeElementDefault is true or the value differs from a
   * fixed default: 0L, false, null, NetworkAccess(), TrafficMilestone.NONE or an empty list,
   * depending on the type.
   */
  override fun serialize(encoder: Encoder, `value`: TrafficSyncState) = run {
    val enc = encoder.beginStructure(descriptor)
    // For example, cachedTrafficUsed = 0 is skipped while 5 is written, and on reading the skipped
    // element is left with its bit clear.
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=0) || value.cachedTrafficUsed
   != 0L) {
      enc.encodeLongElement(descriptor=descriptor, index=0, value=value.cachedTrafficUsed)
    }
    // For nullable elements, a null value is omitted, so reading it back leaves its bit clear
    // instead of recording an explicit null.
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=1) || value.cachedTrafficLimit
   != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=1,
      serializer=LongSerializer, value=value.cachedTrafficLimit)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=2) ||
   value.cachedTrafficRemaining != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=2,
      serializer=LongSerializer, value=value.cachedTrafficRemaining)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=3) ||
   value.cachedQuotaCycleId != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=3,
      serializer=StringSerializer, value=value.cachedQuotaCycleId)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=4) ||
   value.cachedTrafficStateVersion != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=4,
      serializer=LongSerializer, value=value.cachedTrafficStateVersion)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=5) ||
   value.cachedTrafficUpdatedAtEpochMillis != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=5, serializer=LongSerializer,
   value=value.cachedTrafficUpdatedAtEpochMillis)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=6) ||
   value.cachedTrafficIsExhausted) {
      enc.encodeBooleanElement(descriptor=descriptor, index=6, value=value.cachedTrafficIsExhausted)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=7) ||
   value.cachedTrafficIsUnlimited) {
      enc.encodeBooleanElement(descriptor=descriptor, index=7, value=value.cachedTrafficIsUnlimited)
    }
    // The comparison builds a fresh NetworkAccess() on each call, so whether the element is
    // skipped depends on how NetworkAccess defines equals.
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=8) ||
   value.authoritativeNetworkAccess != NetworkAccess()) {
      enc.encodeSerializableElement(descriptor=descriptor, index=8,
      serializer=NetworkAccessSerializer, value=value.authoritativeNetworkAccess)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=9) ||
   value.authoritativePrincipalFingerprint != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=9,
      serializer=StringSerializer, value=value.authoritativePrincipalFingerprint)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=10) ||
   value.authoritativeAuthGeneration != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=10,
      serializer=LongSerializer, value=value.authoritativeAuthGeneration)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=11) ||
   value.extensionSessionBytes != 0L) {
      enc.encodeLongElement(descriptor=descriptor, index=11, value=value.extensionSessionBytes)
    }
    // The milestone is omitted only when it equals NONE.
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=12) ||
   value.extensionTrafficMilestone != app.model.TrafficMilestone.NONE) {
      enc.encodeSerializableElement(descriptor=descriptor, index=12,
      serializer=TrafficSyncState.serializers[12], value=value.extensionTrafficMilestone)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=13) ||
   value.pendingRewardRecovery) {
      enc.encodeBooleanElement(descriptor=descriptor, index=13,
      value=value.pendingRewardRecovery)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=14) ||
   value.trafficExhaustionDisconnect) {
      enc.encodeBooleanElement(descriptor=descriptor, index=14,
      value=value.trafficExhaustionDisconnect)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=15) ||
   value.trafficExhaustedBannerDismissed) {
      enc.encodeBooleanElement(descriptor=descriptor, index=15,
      value=value.trafficExhaustedBannerDismissed)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=16) ||
   value.pendingTrafficExhaustionUpgradePrompt) {
      enc.encodeBooleanElement(descriptor=descriptor, index=16,
      value=value.pendingTrafficExhaustionUpgradePrompt)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=17) ||
   value.trafficExhaustionUpgradePromptConsumed) {
      enc.encodeBooleanElement(descriptor=descriptor, index=17,
      value=value.trafficExhaustionUpgradePromptConsumed)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=18) ||
   value.lastSharedNodesUpgradePromptedStateVersion != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=18,
      serializer=LongSerializer, value=value.lastSharedNodesUpgradePromptedStateVersion)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=19) ||
   value.shadowTrafficUsed != 0L) {
      enc.encodeLongElement(descriptor=descriptor, index=19, value=value.shadowTrafficUsed)
    }
    // List equality compares contents, so any empty list is skipped here, whatever its
    // implementation.
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=20) ||
   value.pendingDisconnectReports != emptyList<String>()) {
      enc.encodeSerializableElement(descriptor=descriptor, index=20,
      serializer=TrafficSyncState.serializers[20], value=value.pendingDisconnectReports)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=21) ||
   value.reportedDisconnectConnectionIds != emptyList<String>()) {
      enc.encodeSerializableElement(descriptor=descriptor, index=21,
      serializer=TrafficSyncState.serializers[21], value=value.reportedDisconnectConnectionIds)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=22) ||
   value.cachedRewardedAd != null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=22,
      serializer=app.model.RewardedAdInfoSerializer, value=value.cachedRewardedAd)
    }
    // endStructure closes the structure opened by beginStructure above, and it runs whether or not
    // any element was written.
    enc.endStructure(descriptor)
  }

  /**
   * TrafficSyncState has no type parameters, so this returns an empty array.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()
}
