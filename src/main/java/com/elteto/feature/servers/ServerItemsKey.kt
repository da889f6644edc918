/*
 * Gives the key that key computes for the item at an index.
 */
package com.elteto.feature.servers

internal class ServerItemsKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
