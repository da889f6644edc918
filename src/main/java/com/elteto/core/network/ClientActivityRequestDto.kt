/*
 * Describes the JSON body of a client activity event for kotlinx.serialization, where SerialName
 * maps the camelCase properties to snake_case keys such as plan_id.
 */
package com.elteto.core.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The OptIn is needed because EncodeDefault is an experimental API. Properties marked
 * EncodeDefault NEVER are left out while they still hold their null default, so an unset planId
 * sends no plan_id key. The unannotated ones follow the encodeDefaults setting of the Json
 * instance that encodes them.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ClientActivityRequestDto(
    val surface: String? = null,
    val event: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("paywall_id") val paywallId: String? = null,
    val trigger: String? = null,
    val variant: String? = null,
    val result: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("plan_id") val planId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("occurred_at") val occurredAt: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("event_id") val eventId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("install_id") val installId: String? = null,
    /**
     * Явный consent-override для аналитики.
     *
     * Default `null` = "не передавать" (поле не сериализуется).
     * `true`/`false` = явный consent-override в обе стороны.
     */
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("analytics_consent") val analyticsConsent: Boolean? = null
)
