/*
 * Encodes a possibly null value. A nullable serializer gets the value as is; otherwise a null is
 * written with encodeNull.
 */
package app.main

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.Encoder

internal fun encodeNullableValue(
    encoder: Encoder,
    serializer: SerializationStrategy<Any?>,
    value: Any?,
) {
    if (serializer.descriptor.isNullable) {
        encoder.encodeSerializableValue(serializer, value)
    } else if (value == null) {
        encoder.encodeNull()
    } else {
        encoder.encodeSerializableValue(serializer, value)
    }
}
