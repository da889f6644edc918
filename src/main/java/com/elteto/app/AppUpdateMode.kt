package com.elteto.app

/**
 * FORCE outranks the reactivation flow; OPTIONAL shows only outside it.
 */
internal enum class AppUpdateMode { OPTIONAL, FORCE }
