/*
 * Holds a client identity together with four optional collaborators, any of which may be absent.
 */
package app.network.dto

import adapters.DeferredAction
import adapters.SupplierAdapter
import app.session.AutoSelectPlan
import app.session2.StateGetter

class AuthSession(
    val identity: ClientIdentity,
    val transport: StateGetter?,
    val session: AutoSelectPlan?,
    val keys: DeferredAction?,
    val store: SupplierAdapter?,
)
