/*
 * Lists three bootstrap destinations, each carrying a lowercase string label.
 */
package com.elteto.feature.bootstrap

enum class BootstrapDestination(val label: String) {
    PRIVACY(label = "privacy"),
    ONBOARDING(label = "onboarding"),
    HOME(label = "home"),
}
