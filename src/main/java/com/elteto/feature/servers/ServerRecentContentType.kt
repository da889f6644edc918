/*
 * Returns null for every index after indexing items, so an index out of range throws.
 */
package com.elteto.feature.servers

internal class ServerRecentContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
