package com.elteto.core.vpn.runtime.singbox

import io.nekohasekai.libbox.NetworkInterface
import io.nekohasekai.libbox.NetworkInterfaceIterator

/**
 * Single pass over the interfaces handed to libbox. next() past the end throws
 * IndexOutOfBoundsException.
 */
internal class LibboxListIterator(
    private val values: List<NetworkInterface>,
) : NetworkInterfaceIterator {
    private var index = 0

    override fun hasNext(): Boolean = index < values.size

    override fun next(): NetworkInterface = values[index++]
}
