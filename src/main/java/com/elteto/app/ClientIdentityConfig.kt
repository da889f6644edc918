/*
 * Describes this client to the backend with a channel and version built once, plus a provider that
 * supplies the device id, storefront, device anchor and Accept-Language through lambdas. The
 * storefront lambda passes the billing country and the default locale to resolveClientStorefront.
 * The device anchor is derived from the Android id and a fixed application id.
 */
package com.elteto.app

import com.elteto.core.network.ClientIdentity
import com.elteto.core.network.ClientIdentityProvider
import com.elteto.core.network.StaticClientIdentityProvider
import com.elteto.core.network.backendClientChannel
import com.elteto.core.network.clientAcceptLanguage
import com.elteto.core.network.deviceAnchorOf
import java.util.Locale

/**
 * Идентичность клиента для backend: канал распространения и версия приложения.
 */
object ClientIdentityConfig {
    val identity: ClientIdentity = ClientIdentity(
        channel = backendClientChannel(DistributionChannel.value),
        version = "2.2.11",
    )

    /**
     * Собирает провайдер идентичности для [deviceId]. Storefront и `Accept-Language`
     * вычисляются при каждом обращении, якорь устройства — один раз и затем кэшируется.
     */
    fun provider(
        deviceId: () -> String,
        androidId: () -> String? = { null },
        appLanguageTag: () -> String? = { null },
    ): ClientIdentityProvider {
        // The anchor lambda captures this local, so each provider computes its anchor once and
        // every later call reuses that value.
        var deviceAnchor: String? = null
        return StaticClientIdentityProvider(
            identity = identity,
            deviceId = deviceId,
            storefront = {
                resolveClientStorefront(
                    billingCountryCode = billingStorefrontCountryCode(),
                    locale = Locale.getDefault(),
                )
            },
            deviceAnchor = {
                deviceAnchor ?: deviceAnchorOf(
                    androidId = androidId(),
                    applicationId = "com.elteto.android.direct",
                ).also { deviceAnchor = it }
            },
            acceptLanguage = { clientAcceptLanguage(appLanguageTag(), Locale.getDefault()) },
        )
    }
}
