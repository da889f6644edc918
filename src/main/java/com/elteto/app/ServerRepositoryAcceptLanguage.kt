package com.elteto.app

import com.elteto.core.network.ClientIdentityProvider

/** Provides the Accept-Language header value from the client identity provider. */
internal class ServerRepositoryAcceptLanguage(private val provider: ClientIdentityProvider) :
    () -> String {
    /**
     * Read per call; this adapter caches no header value.
     */
    override fun invoke(): String = provider.acceptLanguage()
}
