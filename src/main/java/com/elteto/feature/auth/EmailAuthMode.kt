/*
 * Selects the LOGIN or LINK mode, passed through the factory to the view model.
 */
package com.elteto.feature.auth

enum class EmailAuthMode {
    LOGIN,
    LINK,
}
