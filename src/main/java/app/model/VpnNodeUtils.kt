/*
 * Stateless helpers that classify dedicated nodes by status and readiness, choose between two
 * protocol names, and parse optional timestamps, together with a fixed three-day node TTL.
 */
package app.model

import java.time.Duration
import java.time.Instant

object VpnNodeUtils {
  /**
   * True only when enabled is set and the trimmed product matches one fixed name, ignoring case.
   */
  fun isOwnProduct(product: String, enabled: Boolean): Boolean = enabled &&
      product.trim().equals("elteto", ignoreCase = true)

  fun isNotFailed(node: DedicatedNode): Boolean = node.status != NodeStatus.FAILED

  // the first two and the fifth and sixth states count as active
  fun isActiveState(`value`: NodeStatus): Boolean = when (`value`.ordinal) {
    // The result depends on the declaration order of NodeStatus constants, so reordering them
    // changes which statuses count as active.
    0, 1, 4, 5 -> true

    else -> false
  }

  /**
   * Gives "wireguard" only when the trimmed, lowercased input is exactly that and the region list
   * offers it; everything else gives "vless", including null, blank, or " WireGuard " with a null
   * region list.
   */
  fun normalizeProtocol(rawProtocol: String?, regionList: RegionList?): String {
    val normalized = rawProtocol?.trim()?.lowercase() ?: ""
    return when {
      normalized == "wireguard" && regionList.isWireguard() -> "wireguard"
      else -> "vless"
    }
  }

  /**
   * A node is ready only when its status is READY, its traffic is not exhausted, and it has a
   * non-blank serverId.
   */
  fun isReady(node: DedicatedNode): Boolean = node.status == NodeStatus.READY && !node.trafficExhausted
      && !node.serverId.isNullOrBlank()

  /**
   * Null, blank and unparseable text all give null instead of throwing.
   */
  fun parseInstant(`value`: String?): Instant? = `value`?.trim()?.takeIf(String::isNotEmpty)?.let { v ->
      runCatching { Instant.parse(v) }.getOrNull() }

  /**
   * A null list is treated as not offering wireguard, and the match is exact and case-sensitive.
   */
  fun RegionList?.isWireguard(): Boolean = this != null && this.protocols.contains("wireguard")

  val NODE_TTL: Duration = Duration.ofDays(3)
}
