/*
 * Adapts a list to libbox's one-pass RoutePrefixIterator; it cannot be rewound, and calling next
 * past the end throws IndexOutOfBoundsException.
 */
package com.elteto.core.vpn.runtime.singbox

import io.nekohasekai.libbox.RoutePrefix
import io.nekohasekai.libbox.RoutePrefixIterator

internal class RoutePrefixArray(
    private val values: List<RoutePrefix>,
) : RoutePrefixIterator {
    private var index = 0

    override fun hasNext(): Boolean = index < values.size

    override fun next(): RoutePrefix = values[index++]
}
