/*
 * Supplies identity values, where a null optional lookup leaves its header off.
 */
package com.elteto.core.network

interface ClientIdentityProvider {
    val identity: ClientIdentity
    fun deviceId(): String?
    fun deviceAnchor(): String? = null
    fun storefront(): String?
    fun acceptLanguage(): String? = null
}
