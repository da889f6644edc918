package app.main

import java.lang.reflect.Type

/**
 * Looks up the serializer for [type] in this module and throws [f7.h_2] when none is found.
 */
fun m7.e_2.findSerializerOrThrow(type: Type): f7.a_2<out Any> {
    val result = D2_2.c(this, type, true)
    if (result != null) return result
    val raw = D2_2.a(type)
    // Local and anonymous classes have no simpleName, so a placeholder keeps the error message
    // readable.
    val name = raw.kotlin.simpleName ?: "<local class name not available>"
    throw f7.h_2(
        "Serializer for class '" +
            name +
            "' is not found.\nPlease ensure that class is marked as '@Serializable' and that the serialization compiler plugin is applied.\n"
    )
}
