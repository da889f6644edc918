/*
 * Packs one of several deferred callbacks into a single no-argument function: kind picks the
 * branch in invoke, which casts target and argument to that branch's types. Kinds 0 to 2 hand an
 * id or a group onward, and the two-argument constructor fixes kind 3 for the reader loop.
 */
package app.session2

import app.model.NotificationView
import app.servers.ServerGroup
import app.servers.ServerItem
import app.servers.ServerListViewModel
import java.io.IOException

class DeferredAction : () -> Unit {
    val kind: Int
    val target: Any
    val argument: Any

    /**
     * Kind must match the runtime types of target and argument, or invoke fails with
     * ClassCastException.
     */
    constructor(target: Any, kind: Int, argument: Any) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    /**
     * Stores connection as argument and reader as target; any kind above 2 reaches the same else
     * branch.
     */
    constructor(connection: u7.n_2, reader: u7.r_2) {
        kind = 3
        argument = connection
        target = reader
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val id = (argument as NotificationView).id
                val view = target as ClientView
                view.launchAction { view.load(id) }
            }
            1 -> {
                val id = (argument as ServerItem).id
                (target as ServerListViewModel).select(id)
            }
            2 -> {
                (target as (ServerGroup) -> Unit).invoke(argument as ServerGroup)
            }
            else -> {
                val connection = argument as u7.n_2
                val reader = target as u7.r_2
                try {
                    // Passes this action itself to each reader call; a false result from the first
                    // call goes to the IOException handler.
                    if (!reader.a(true, this)) {
                        throw IOException("Required SETTINGS preface not received")
                    }
                    // Keeps reading frames until the reader reports the end of the stream.
                    while (reader.a(false, this)) {
                    }
                } catch (e: IOException) {
                    // Each exit passes its own codes to the connection and then calls
                    // o7.b_2.d(reader); only the non-IO branch rethrows.
                    connection.a(2, 2, e)
                    o7.b_2.d(reader)
                    return
                } catch (e: Throwable) {
                    connection.a(3, 3, null)
                    o7.b_2.d(reader)
                    throw e
                }
                connection.a(1, 9, null)
                o7.b_2.d(reader)
            }
        }
    }
}
