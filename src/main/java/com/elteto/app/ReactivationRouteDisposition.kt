/*
 * Three route dispositions a reactivation route can take: WAIT, DROP, OPEN.
 */
package com.elteto.app

internal enum class ReactivationRouteDisposition {
    WAIT,
    DROP,
    OPEN
}
