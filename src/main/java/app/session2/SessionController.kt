/*
 * Carries the coroutine scope and optional collaborators for a session, plus a mutable cached API
 * provider and owning job.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class SessionController(
    val scope: CoroutineScope,
    val connectionStore: ConnectionStore?,
    val handler: SessionHandler?,
) {
    var cachedApi: ApiServiceProvider? = null
    
    var currentOwner: Job? = null
}
