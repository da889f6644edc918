/*
 * Picks a default value or serializer by the integer `kind` and builds it when invoked. The
 * results include Compose state holders, a normalized country code for the default locale, the
 * analytics enablement flag, random UUID strings, a monotonic millisecond timestamp and enum
 * serializers. The file-level suppression lets the code call the internal
 * `createSimpleEnumSerializer` and `createAnnotatedEnumSerializer` functions of
 * kotlinx.serialization. Any `kind` not listed falls to the final branch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session2

import androidx.compose.runtime.mutableStateOf
import app.model.BoostGrantStatus
import app.model.NotificationSource
import app.model.NotificationType
import app.model.ProtocolType
import app.model.RoutingMode
import app.model.RoutingTemplateOutbound
import app.model.RuleAction
import app.model.RuleType
import app.model.StoredSessionType
import app.model.TrafficShadowMilestone
import app.model.VpnConnectionOwnership
import app.model.VpnDisconnectClassification
import app.network.dto.CountryCodeUtils
import kotlinx.serialization.internal.createAnnotatedEnumSerializer
import kotlinx.serialization.internal.createSimpleEnumSerializer
import java.util.Locale
import java.util.UUID

/**
 * The provider is fixed to one `kind` when it is built, so every call to `invoke` goes down the
 * same branch.
 */
class DefaultValueProvider(
    val kind:Int ) : () -> Any? {
    /**
     * The result is typed `Any?`, so each caller must cast it to the type that its `kind`
     * produces.
     */
    override fun invoke(): Any? {
        return when (kind) {
            // Each call creates a new state holder, so two calls never share state; this branch
            // starts from the Long 0L.
            0x0->mutableStateOf(0L)
            0x1->mutableStateOf(null)
            0x2->mutableStateOf(false)
            0x3->mutableStateOf(false)
            0x4->mutableStateOf(null)
            0x5->mutableStateOf(false)
            0x6->{
                // The country of the default locale is read on each call, so a later locale change
                // shows up on the next call.
                CountryCodeUtils.normalizeCountryCode(Locale.getDefault().country) }
            0x7->AnalyticsCollector.isAllEnabled()
            0x8->"https://apivv2.service.example"
            // A new random UUID is generated on every call, so repeated calls return different
            // strings.
            0x9-> UUID.randomUUID().toString()
            0xa-> UUID.randomUUID().toString()
            0xb-> UUID.randomUUID().toString()
            // Nanoseconds divided by 1_000_000 give milliseconds, so 5_000_000_000 ns gives 5000.
            // The base is `nanoTime`, which suits elapsed-time measurement, not wall-clock time.
            0xc->(System.nanoTime() / 1_000_000L)
            0xd-> UUID.randomUUID().toString()
            0xe-> createSimpleEnumSerializer("com.elteto.core.model.BoostGrantStatus", BoostGrantStatus.values())
            0xf-> createSimpleEnumSerializer("com.elteto.core.model.NotificationSource", NotificationSource.values())
            0x10-> createSimpleEnumSerializer("com.elteto.core.model.NotificationType", NotificationType.values())
            0x11-> createSimpleEnumSerializer("com.elteto.core.model.ProtocolType", ProtocolType.values())
            0x12-> w6.k.C(Locale.getISOCountries())
            0x13-> createSimpleEnumSerializer("com.elteto.core.model.RoutingMode", RoutingMode.values())
            0x14-> createSimpleEnumSerializer("com.elteto.core.model.RoutingTemplateOutbound", RoutingTemplateOutbound.values())
            0x15-> createSimpleEnumSerializer("com.elteto.core.model.RuleAction", RuleAction.values())
            0x16-> createSimpleEnumSerializer("com.elteto.core.model.RuleType", RuleType.values())
            0x17-> createSimpleEnumSerializer("com.elteto.core.model.StoredSessionType", StoredSessionType.values())
            0x18-> createSimpleEnumSerializer("com.elteto.core.model.TrafficShadowMilestone", TrafficShadowMilestone.values())
            // The serial names match `values()` by position, so the first constant is written as
            // "manual_runtime" and the second as "automatic_application". The null array adds no
            // per-entry annotations.
            0x19-> createAnnotatedEnumSerializer(
                "com.elteto.core.model.VpnConnectionOwnership",
                VpnConnectionOwnership.values(),
                arrayOf("manual_runtime", "automatic_application"),
                arrayOf(null, null)
            )
            0x1a-> createSimpleEnumSerializer("com.elteto.core.model.VpnDisconnectClassification", VpnDisconnectClassification.values())
            0x1b-> k7.G_2.b
            0x1c-> k7.y.b
            else-> k7.v_2.b
        }
    }
}
