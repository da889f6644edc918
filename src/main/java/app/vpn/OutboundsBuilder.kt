/*
 * Fills the outbounds JSON array of the sing-box config for a single node, and is handed to
 * putJsonArray by SingboxConfigBuilder.buildConfig. The protocol-specific entry is always tagged
 * "proxy", the tag that buildConfig's DNS servers name as their detour, and the fixed entries are
 * tagged "direct" and "block". Missing credentials fail through SingboxConfigBuilder.requireField
 * with IllegalStateException, a Hysteria2 obfs type without a password fails with
 * IllegalArgumentException, and the ipv4Only flag only affects the VLESS entry.
 */
package app.vpn

import app.model.ProtocolType
import app.model.VpnNodeConfig
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** sing-box outbounds array (HYSTERIA2/VLESS + direct + block). */
internal class OutboundsBuilder(
    private val config: VpnNodeConfig,
    private val ipv4Only: Boolean,
) : (JsonArrayBuilder) -> Unit {
    /**
     * Order is fixed: the proxy entry, if any, comes first, then direct, then block.
     */
    override fun invoke(putJsonArray: JsonArrayBuilder) {
        val c = config
        // WireGuard is emitted under "endpoints", so only direct + block are added for it.
        if (c.protocolType != ProtocolType.WIREGUARD) {
            when (c.protocolType) {
                ProtocolType.HYSTERIA2 -> {
                    // requireField rejects null or blank values, so a Hysteria2 node without a
                    // password aborts the whole config build.
                    val password = SingboxConfigBuilder.requireField(c.password, "password")
                    // A null or blank sni falls back to the host, e.g. sni "" with host
                    // "hy.example.org" gives server_name "hy.example.org".
                    val serverName = c.sni?.takeIf { it.isNotBlank() } ?: c.host
                    // Blank obfs fields count as absent, so an empty type disables obfs.
                    val obfsType = c.obfs?.takeIf { it.isNotBlank() }
                    val obfsPassword = c.obfsPassword?.takeIf { it.isNotBlank() }
                    // Only a type without a password is rejected; a password without a type is
                    // dropped, because the obfs block is written only when a type is present.
                    if (obfsType != null && obfsPassword == null) {
                        throw IllegalArgumentException("Hysteria2 obfs requires obfsPassword.")
                    }
                    putJsonArray.add(
                        JsonObject(
                            buildMap {
                                put("type", JsonPrimitive("hysteria2"))
                                put("tag", JsonPrimitive("proxy"))
                                put("server", JsonPrimitive(c.host))
                                put("server_port", JsonPrimitive(c.port))
                                put("password", JsonPrimitive(password))
                                put(
                                    "tls",
                                    JsonObject(
                                        buildMap {
                                            put("enabled", JsonPrimitive(true))
                                            put("server_name", JsonPrimitive(serverName))
                                            // The insecure key is left out entirely when the node
                                            // does not set it.
                                            if (c.insecure != null) {
                                                put("insecure", JsonPrimitive(c.insecure))
                                            }
                                        },
                                    ),
                                )
                                if (obfsType != null) {
                                    put(
                                        "obfs",
                                        JsonObject(
                                            buildMap {
                                                put("type", JsonPrimitive(obfsType))
                                                // obfsPassword cannot be null here because of the
                                                // check above.
                                                put("password", JsonPrimitive(obfsPassword))
                                            },
                                        ),
                                    )
                                }
                            },
                        ),
                    )
                }

                ProtocolType.VLESS -> {
                    // VLESS needs all four values; unlike Hysteria2, a missing sni does not fall
                    // back to the host.
                    val uuid = SingboxConfigBuilder.requireField(c.uuid, "uuid")
                    val serverName = SingboxConfigBuilder.requireField(c.sni, "sni")
                    val realityPublicKey = SingboxConfigBuilder.requireField(c.publicKey, "publicKey")
                    val realityShortId = SingboxConfigBuilder.requireField(c.shortId, "shortId")
                    // The flow key is written only when non-blank, with a null flow treated as
                    // empty.
                    putJsonArray.add(
                        JsonObject(
                            buildMap {
                                put("type", JsonPrimitive("vless"))
                                put("tag", JsonPrimitive("proxy"))
                                put("server", JsonPrimitive(c.host))
                                put("server_port", JsonPrimitive(c.port))
                                put("uuid", JsonPrimitive(uuid))
                                if (SingboxConfigBuilder.isDomainName(c.host)) {
                                    put("domain_resolver", JsonPrimitive("dns-direct"))
                                }
                                (c.flow ?: "").takeIf { it.isNotBlank() }?.let { put("flow", JsonPrimitive(it)) }
                                // buildConfig sets ipv4Only only in RULES routing without a manual
                                // DNS server.
                                if (ipv4Only) {
                                    put("domain_strategy", JsonPrimitive("ipv4_only"))
                                }
                                put(
                                    "tls",
                                    JsonObject(
                                        buildMap {
                                            put("enabled", JsonPrimitive(true))
                                            put("server_name", JsonPrimitive(serverName))
                                            put(
                                                "reality",
                                                JsonObject(
                                                    buildMap {
                                                        put("enabled", JsonPrimitive(true))
                                                        put("public_key", JsonPrimitive(realityPublicKey))
                                                        put("short_id", JsonPrimitive(realityShortId))
                                                    },
                                                ),
                                            )
                                        },
                                    ),
                                )
                            },
                        ),
                    )
                }

                // The outer protocol check keeps this branch from running; it completes the when
                // over all protocol values.
                ProtocolType.WIREGUARD -> {
                    error("WireGuard is built as an endpoint, not an outbound.")
                }
            }
        }
        // Appended for every protocol, so a WireGuard config gets exactly these two entries.
        putJsonArray.add(
            JsonObject(
                buildMap {
                    put("type", JsonPrimitive("direct"))
                    put("tag", JsonPrimitive("direct"))
                },
            ),
        )
        putJsonArray.add(
            JsonObject(
                buildMap {
                    put("type", JsonPrimitive("block"))
                    put("tag", JsonPrimitive("block"))
                },
            ),
        )
    }
}
