package com.elteto.core.vpn.runtime.singbox

import io.nekohasekai.libbox.StringIterator

/**
 * Single pass over the list, as libbox reads it. next() past the end throws
 * IndexOutOfBoundsException.
 */
internal class StringListIterator(
    private val values: List<String>,
) : StringIterator {
    private var index = 0

    override fun hasNext(): Boolean = index < values.size

    override fun next(): String = values[index++]
}
