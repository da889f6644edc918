/*
 * Three account protocol choices, each carrying its string id.
 */
package com.elteto.app

enum class AccountProtocolOption(val id: String) {
    /**
     * Ids need not match names: FAST holds "wireguard".
     */
    AUTO("auto"), STEALTH("vless"), FAST("wireguard")
}
