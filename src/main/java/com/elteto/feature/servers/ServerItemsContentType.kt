/*
 * Gives the content type of the item at a list index.
 */
package com.elteto.feature.servers

internal class ServerItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
