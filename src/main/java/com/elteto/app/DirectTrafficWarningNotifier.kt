/*
 * Suspending contract for a traffic warning, keyed by entry source.
 */
package com.elteto.app

internal interface DirectTrafficWarningNotifier {
    suspend fun showIfAuthorized(entrySource: DirectConversionEntrySource): Boolean
}
