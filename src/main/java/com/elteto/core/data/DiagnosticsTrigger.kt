/*
 * Enumerates four diagnostics trigger kinds, each paired with a lowercase wireValue string.
 */
package com.elteto.core.data

enum class DiagnosticsTrigger(val wireValue: String) {
    USER("user"),
    FEEDBACK("feedback"),
    ERROR_PAGE("error_page"),
    REQUESTED("requested")
}
