/*
 * Packs many unrelated one-argument lambdas into one class. kind picks the branch, and each branch
 * casts arg to the type it needs, so an argument of the wrong type throws ClassCastException.
 * Results range from Unit, for builder setup, to strings, copied TrafficSyncState values, an
 * endpoint or null.
 */
package app.session2

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import app.data.RouteEndpoint
import app.model.GroupedServer
import app.model.RouteHelper
import app.model.RoutingTemplate
import app.model.TrafficSyncState
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement

internal class MultiActionFunction(
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        // Any kind above 28 acts like 21, 23, 25, 27 and 28, which only set ignoreUnknownKeys.
        return when (kind) {
            // Kind 0 only checks that arg is a Long, then returns Unit.
            0 -> (arg as Long).let { }
            // Kinds 1, 4, 5 and 6 all make this same call.
            1 -> m1.r_2.a(arg as SemanticsPropertyReceiver)
            2 -> (arg as JsonBuilder).run { ignoreUnknownKeys = true }
            3 -> {
                val message = arg as String
                LogRedactor.redactText(message, null)
            }
            4 -> m1.r_2.a(arg as SemanticsPropertyReceiver)
            5 -> m1.r_2.a(arg as SemanticsPropertyReceiver)
            6 -> m1.r_2.a(arg as SemanticsPropertyReceiver)
            7 -> (arg as SemanticsPropertyReceiver)
                .set(m1.o_2.h, Unit)
            // Kinds 8, 18, 20 and 22 write a byte as two lowercase hex digits. Masking with 0xFF
            // turns -1 into 255, giving "ff" and not a sign-extended value.
            8 -> "%02x".format((arg as Byte).toInt() and 0xFF)
            9 -> {
                val server = arg as GroupedServer
                // If no "auto" route is found, invoke itself returns null and no endpoint is
                // built.
                val route = RouteHelper.selectRoute("auto", server) ?: return null
                RouteEndpoint(route.port, server.id, route.nodeId, server.host)
            }
            10 -> (arg as RoutingTemplate).id
            // Kinds 11 to 14 each copy the state with one flag set true and leave every other
            // field unchanged.
            11 -> (arg as TrafficSyncState).copy(
                isProcessing = true,
            )
            12 -> (arg as TrafficSyncState).copy(
                hasActiveSubscription = true,
            )
            13 -> (arg as TrafficSyncState).copy(
                isSubscriptionInactive = true,
            )
            14 -> (arg as TrafficSyncState).copy(
                isRechargeRequired = true,
            )
            // Kind 15 declares five elements. Their declaration order fixes each element's index
            // in the descriptor.
            15 -> (arg as ClassSerialDescriptorBuilder).run {
                element("JsonPrimitive", k7.r_2(IndexedSupplier(27)))
                element("JsonNull", k7.r_2(IndexedSupplier(28)))
                element(
                    "JsonLiteral",
                    k7.r_2(IndexedSupplier(29)),
                )
                element(
                    "JsonObject",
                    k7.r_2(k7.p_2(0)),
                )
                element(
                    "JsonArray",
                    k7.r_2(k7.p_2(1)),
                )
            }
            16 -> {
                // Kind 16 writes the key through l7.B_2.a into the builder, then a colon, then the
                // element's toString.
                val (k, v) = arg as Map.Entry<String, JsonElement>
                val sb = StringBuilder()
                l7.B_2.a(k, sb)
                sb.append(':')
                sb.append(v)
                sb.toString()
            }
            // Kind 17 returns the cause with no self-reference check, unlike kind 26.
            17 -> (arg as Throwable).cause
            18 -> "%02x".format((arg as Byte).toInt() and 0xFF)
            // Kinds 19 and 24 also turn on isLenient, so the parser accepts input that strict JSON
            // rejects, such as unquoted strings.
            19 -> (arg as JsonBuilder).run {
                ignoreUnknownKeys = true
                isLenient = true
            }
            20 -> "%02x".format((arg as Byte).toInt() and 0xFF)
            21 -> (arg as JsonBuilder).run { ignoreUnknownKeys = true }
            22 -> "%02x".format((arg as Byte).toInt() and 0xFF)
            23 -> (arg as JsonBuilder).run { ignoreUnknownKeys = true }
            24 -> (arg as JsonBuilder).run {
                ignoreUnknownKeys = true
                isLenient = true
            }
            25 -> (arg as JsonBuilder).run { ignoreUnknownKeys = true }
            // A cause that is the throwable itself counts as no cause.
            26 -> (arg as Throwable).let { error -> error.cause?.takeIf { it !== error } }
            27 -> (arg as JsonBuilder).run { ignoreUnknownKeys = true }
            28 -> (arg as JsonBuilder).run { ignoreUnknownKeys = true }
            else -> (arg as JsonBuilder).run { ignoreUnknownKeys = true }
        }
    }
}
