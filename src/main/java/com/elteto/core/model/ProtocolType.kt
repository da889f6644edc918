/*
 * Serializable enum of three protocols; kotlinx encodes each constant by its name.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class ProtocolType {
    VLESS,
    WIREGUARD,
    HYSTERIA2
}
