/*
 * Three connectivity states; only OFFLINE gets its own message in
 * DeviceNetworkUnavailableException.
 */
package com.elteto.core.network

enum class DeviceNetworkState {
    ONLINE,
    OFFLINE,
    LIMITED,
}
