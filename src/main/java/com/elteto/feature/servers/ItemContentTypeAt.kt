/*
 * Maps a list index to the content type of the item at that index.
 */
package com.elteto.feature.servers

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
