/*
 * OkHttp interceptor that, on each request, replaces X-Client-Capabilities with a comma-separated
 * capability list and removes X-Shared-Node-Acceptance-Session. The list is chosen from
 * constructor flags and from providers that are called anew for every request, so flag changes
 * apply to the next call without rebuilding the client.
 */
package app.network.dto

import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation

public class CapabilitiesHeaderInterceptor(
  val connectionFlags: CachedValueHolder,
  val growthAcceptanceFlags: ToggleState,
  val reactivationCapabilityEnabled: Boolean,
  val premiumProvider: () -> Boolean,
  val boostEnabledProvider: () -> Boolean,
  val autoSelectEnabledProvider: () -> Boolean,
) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val flags = connectionFlags.cachedValue
    // The growth-acceptance list applies only when the toggle is both enabled and pending. That
    // list adds growth_acceptance_v1 and omits shared_node_auto_connect_v1.
    val isGrowthAcceptanceActive = growthAcceptanceFlags.run { enabled && pending }
    val baseCaps = buildString {
      append(
        if (isGrowthAcceptanceActive) {
          "growth_acceptance_v1, growth_campaigns_v1, growth_reactivation_v1, free_shared_nodes_v1, shared_node_quality_v1"
        } else {
          "free_shared_nodes_v1, shared_node_quality_v1, shared_node_auto_connect_v1, growth_campaigns_v1, growth_reactivation_v1"
        },
      )
      if (!reactivationCapabilityEnabled) {
        // Rebuilds the list without the reactivation entry. For example, "a,
        // growth_reactivation_v1, b" becomes "a, b".
        val withoutReactivation = split(',').map { it.trim() }.filter { it != "growth_reactivation_v1" }
        clear().append(withoutReactivation.joinToString(", "))
      }
      // Premium always advertises connection ownership; other calls only when a
      // connect/disconnect argument of the Retrofit call carries a request id.
      if (premiumProvider()) {
        append(", connection_ownership_v1")
      } else {
        // Retrofit attaches the Invocation tag. A request without it, or one with no arguments,
        // counts as having no session request.
        val hasSessionRequest = request.tag(Invocation::class.java)
          ?.arguments()
          ?.takeIf { it.isNotEmpty() }
          ?.any { item ->
            val disconnect = item as? DisconnectRequest
            val connect = item as? ConnectRequest
            disconnect?.requestId != null || connect?.requestId != null
          }
          ?: false
        if (hasSessionRequest) {
          append(", connection_ownership_v1")
        }
      }
      if (boostEnabledProvider()) {
        append(", boost_v1")
      }
      if (autoSelectEnabledProvider()) {
        append(", auto_select_v1")
      }
      // auth_hardening_v1 is appended unconditionally, always as the last entry.
      append(", auth_hardening_v1")
    }
    val upstream = request.newBuilder()
    // header() replaces any existing value rather than adding a second one.
    upstream.header("X-Client-Capabilities", baseCaps)
    upstream.removeHeader("X-Shared-Node-Acceptance-Session")
    return chain.proceed(upstream.build())
  }
}
