/*
 * Pairs an AuthConfig code with a request session snapshot.
 */
package app.session2

import app.bootstrap.AuthConfig
import app.network.dto.RequestSessionSnapshot

data class PendingRead(
    val code: AuthConfig,
    val session: RequestSessionSnapshot,
)
