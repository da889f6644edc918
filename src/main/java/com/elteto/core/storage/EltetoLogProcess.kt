/*
 * Lists the logging processes. Each fileKey forms log file names such as "elteto-vpn.log".
 */
package com.elteto.core.storage

enum class EltetoLogProcess(val fileKey: String) {
    APP("app"),
    VPN("vpn")
}
