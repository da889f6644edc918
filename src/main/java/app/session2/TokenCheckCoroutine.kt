/*
 * Reads the coordinator's checker holder, calls check on its value cast to TokenChecker, then
 * returns false whatever check does; a value of another type throws ClassCastException.
 */
package app.session2

import app.model.BoostAdSessionTicket
import kotlinx.coroutines.CoroutineScope

class TokenCheckCoroutine(private val coordinator: BoostCoordinator, private val ticket: BoostAdSessionTicket) {

    suspend fun invoke(scope: CoroutineScope): Any? {
        val holder = coordinator.checkerHolder
        val ticketKey = ticket.key
        (holder.value as TokenChecker).check()
        return false
    }
}
