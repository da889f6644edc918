/*
 * Four progress stages, with ordinals zero to three in declaration order.
 */
package com.elteto.core.model

enum class AutomaticProgressStage {
    CONNECTING,
    SEARCHING,
    BUSY,
    ALMOST_DONE,
}
