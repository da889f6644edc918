/*
 * Four states tracking whether routing changes are in sync, unapplied, applying or failed.
 */
package com.elteto.app

enum class RoutingApplyStatus {
    IN_SYNC,
    UNAPPLIED,
    APPLYING,
    FAILED,
}
