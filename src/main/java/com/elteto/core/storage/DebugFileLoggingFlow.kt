/*
 * A cold Flow: each collect call runs upstream through a new DebugFileLoggingCollector bound to
 * the given context, giving one Boolean per snapshot.
 */
package com.elteto.core.storage

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DebugFileLoggingFlow(
    private val upstream: Flow<Preferences>,
    private val context: Context,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(DebugFileLoggingCollector(collector, context))
    }
}
