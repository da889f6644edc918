/*
 * Traffic warning notifier that never shows a warning and always returns false.
 */
package com.elteto.app

internal object NoOpDirectTrafficWarningNotifier : DirectTrafficWarningNotifier {
    override suspend fun showIfAuthorized(
        entrySource: DirectConversionEntrySource
    ): Boolean = false
}
