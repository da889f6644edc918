/*
 * Hides where the running app's version string comes from behind one method.
 */
package com.elteto.core.auth

interface AppVersionProvider {
    fun appVersion(): String
}
