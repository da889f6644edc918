/*
 * Steps of the flow, in order: email entry first, then code entry.
 */
package com.elteto.feature.auth

enum class EmailAuthStage {
    ENTER_EMAIL,
    ENTER_CODE,
}
