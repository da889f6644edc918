@file:JvmName("SingboxConfigBuilderKt")

package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnNodeConfig

internal fun VpnNodeConfig.outboundFingerprint(): String {
    // Apple hosts always get the Safari fingerprint.
    if ((sni ?: "").endsWith("apple.com", ignoreCase = true)) return "safari"
    // A null or blank fingerprint falls back to "chrome".
    return fingerprint?.takeIf { it.isNotBlank() } ?: "chrome"
}
