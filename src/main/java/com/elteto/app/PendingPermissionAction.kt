/*
 * Private enum of three pending permission cases, visible only inside this file.
 */
package com.elteto.app

private enum class PendingPermissionAction {
    SELECTED,
    QUICK,
    BOOST_PRIMARY
}
