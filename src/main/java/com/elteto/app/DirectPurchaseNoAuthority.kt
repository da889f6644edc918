/*
 * Authority supplier that reports no authority by returning null on every call.
 */
package com.elteto.app

private object DirectPurchaseNoAuthority : () -> DirectPurchaseAuthority? {
    override fun invoke(): DirectPurchaseAuthority? = null
}
