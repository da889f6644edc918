package com.elteto.app

/**
 * Why the email sign-in was opened: a plain sign-in, or one a checkout or reactivation waits on.
 */
enum class EmailAuthPurpose {
    STANDARD,
    CHECKOUT,
    REACTIVATION,
}
