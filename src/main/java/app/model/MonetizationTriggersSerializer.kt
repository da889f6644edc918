/*
 * Serializer for MonetizationTriggers, which has three optional fields: two nullable Longs and a
 * nullable Int. deserialize reads elements in whatever order the decoder yields them and records
 * in a bitmask which ones appeared. serialize writes a field only when it is non-null or when the
 * format asks for defaults.
 */
package app.model

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object MonetizationTriggersSerializer : kotlinx.serialization.internal.GeneratedSerializer<MonetizationTriggers> {
  /**
   * The serial name must match what the other side expects, and each element is flagged optional,
   * so missing keys decode without error.
   */
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.model.MonetizationTriggers", this, 3).apply {
    addElement("heavyTrafficThresholdBytes", true)
    addElement("heavyTrafficWindowSec", true)
    addElement("heavyTrafficPerPeriodMax", true)
  }

  override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> = arrayOf(Long.serializer().nullable,
      Long.serializer().nullable,
      Int.serializer().nullable)

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): app.model.MonetizationTriggers {
    val dec = decoder.beginStructure(descriptor)
    var local0: kotlin.Long? = null
    var local1: kotlin.Long? = null
    var local2: kotlin.Int? = null
    // Bitmask of the elements read, with bit i set when element i appears; for example, seeing
    // only fields 0 and 2 gives 0b101 = 5, which is passed on as seen1.
    var index = 0
    loop@while (true) {
      when (val i = dec.decodeElementIndex(descriptor)) {
        -1 -> break@loop
        0 -> {
          local0 = dec.decodeNullableSerializableElement(descriptor, i, Long.serializer(), local0)
          index = index or (1 shl i)
        }
        1 -> {
          local1 = dec.decodeNullableSerializableElement(descriptor, i, Long.serializer(), local1)
          index = index or (1 shl i)
        }
        2 -> {
          local2 = dec.decodeNullableSerializableElement(descriptor, i, Int.serializer(), local2)
          index = index or (1 shl i)
        }
        else -> throw kotlinx.serialization.UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    return app.model.MonetizationTriggers(seen1 = index, heavyTrafficThresholdBytes = local0, heavyTrafficWindowSec = local1,
        heavyTrafficPerPeriodMax = local2)
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: app.model.MonetizationTriggers) {
    val output = encoder.beginStructure(descriptor)
    // A null value is skipped unless the format asks for defaults, so null acts as the default for
    // each field.
    if (output.shouldEncodeElementDefault(descriptor, 0) || value.heavyTrafficThresholdBytes != null) {
      output.encodeNullableSerializableElement(descriptor, 0, Long.serializer(), value.heavyTrafficThresholdBytes)
    }
    if (output.shouldEncodeElementDefault(descriptor, 1) || value.heavyTrafficWindowSec != null) {
      output.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value.heavyTrafficWindowSec)
    }
    if (output.shouldEncodeElementDefault(descriptor, 2) || value.heavyTrafficPerPeriodMax != null) {
      output.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.heavyTrafficPerPeriodMax)
    }
    output.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}
