/*
 * Holds fixed branding strings and maps protocol identifiers to branded display names.
 */
package com.elteto.core.model

import java.util.Locale

object AppBranding {
    const val appName: String = "Nimbra VPN"

    const val brandName: String = "Nimbra"

    const val vpnProfileName: String = "Nimbra VPN"

    const val supportEmail: String = "support@nimbra.example"
}

fun brandedProtocolDisplayName(protocol: String): String {
    // Matching ignores case under Locale.ROOT, so "VLESS" yields brandName plus " Stealth"; an
    // unlisted protocol such as "trojan" comes back uppercased as "TROJAN".
    return when (protocol.lowercase(Locale.ROOT)) {
        "vless" -> "${AppBranding.brandName} Stealth"
        "wireguard" -> "${AppBranding.brandName} Fast"
        "hysteria2" -> "${AppBranding.brandName} Turbo"
        else -> protocol.uppercase(Locale.ROOT)
    }
}
