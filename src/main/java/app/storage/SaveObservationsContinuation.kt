/*
 * Cold flow that, on each collection, emits one value loaded from holder.source cast to
 * ValueSource.
 */
package app.storage

import app.session2.TaggedHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun valueFlow(holder: TaggedHolder): Flow<Any?> = flow {
    emit((holder.source as ValueSource).load())
}
