package app.main

import j7.U_2

/**
 * Returns the serializer registered for [serializedClassName], throwing when the subtype
 * is not registered.
 */
fun <T : Any> j7.b_2<T>.findPolymorphicSerializer(
    decoder: i7.a_2,
    serializedClassName: String?
): f7.a_2<out Any> {
    val serializer = a(decoder, serializedClassName)

    // The non-null return below compiles only because U_2.i never returns normally.
    if (serializer == null) {
        U_2.i(serializedClassName, c())
    }

    return serializer
}

/**
 * Returns the serializer registered for the runtime class of [value], throwing when the
 * subtype is not registered.
 */
fun <T : Any> j7.b_2<T>.findPolymorphicEncoder(
    encoder: i7.d_2,
    value: T
): f7.a_2<out Any> {
    val serializer = b(encoder, value)

    if (serializer == null) {
        val subClass = value::class
        val baseClass = c()
        // Local and anonymous classes have no simpleName, so the message falls back to toString().
        U_2.i(subClass.simpleName ?: subClass.toString(), baseClass)
    }

    return serializer
}
