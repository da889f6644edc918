/*
 * Three filter choices, each with a fixed English label that is never localized.
 */
package com.elteto.feature.servers

enum class ServerFilter(val label: String) {
    ALL(label = "All"),
    FREE(label = "Free"),
    PRO(label = "Pro"),
}
