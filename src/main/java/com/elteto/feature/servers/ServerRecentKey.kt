/*
 * Gives a key built from both the index and the item at that index.
 */
package com.elteto.feature.servers

internal class ServerRecentKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
