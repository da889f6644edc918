/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.elteto.feature.servers

internal object ServerItemsNoContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Nothing? = null
}
