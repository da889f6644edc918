/*
 * Storefront setup state: ready, or lacking an API key.
 */
package com.elteto.core.model

enum class StorefrontConfigurationState {
    READY,
    MISSING_API_KEY
}
