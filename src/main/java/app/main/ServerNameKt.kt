/*
 * Wraps a raw string in a PreferenceKey; all four functions build the key the same way.
 */
package app.main

import app.preferences.PreferenceKey

internal fun toServerName(name: String): PreferenceKey = PreferenceKey(name)

internal fun toHostName(name: String): PreferenceKey = PreferenceKey(name)

internal fun toRegionName(name: String): PreferenceKey = PreferenceKey(name)

internal fun toDomainName(name: String): PreferenceKey = PreferenceKey(name)
