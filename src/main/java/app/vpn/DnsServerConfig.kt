package app.vpn

/**
 * Holds one DNS server's address, the tag of the outbound its queries detour through, and an
 * optional resolver tag.
 */
internal data class DnsServerConfig(
    val address: String,
    val detour: String,
    val addressResolver: String?,
)
