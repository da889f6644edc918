/*
 * Reports a version name fixed at construction; every appVersion call returns it.
 */
package com.elteto.core.auth

class StaticAppVersionProvider(
    private val versionName: String,
) : AppVersionProvider {
    override fun appVersion(): String = versionName
}
