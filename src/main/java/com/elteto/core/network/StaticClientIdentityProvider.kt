/*
 * Implements ClientIdentityProvider with a fixed identity, reading each other value from its
 * supplied lambda on every call, so results can change between calls; omitted lambdas yield null.
 */
package com.elteto.core.network

class StaticClientIdentityProvider(
    override val identity: ClientIdentity,
    private val deviceId: () -> String? = { null },
    private val storefront: () -> String? = { null },
    private val deviceAnchor: () -> String? = { null },
    private val acceptLanguage: () -> String? = { null },
) : ClientIdentityProvider {
    // Calling invoke explicitly targets the lambda property; a bare deviceId() would resolve to
    // this function and recurse.
    override fun deviceId(): String? = deviceId.invoke()
    override fun storefront(): String? = storefront.invoke()
    override fun deviceAnchor(): String? = deviceAnchor.invoke()
    override fun acceptLanguage(): String? = acceptLanguage.invoke()
}
