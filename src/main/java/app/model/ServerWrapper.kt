/*
 * Wraps a GroupedServer as an AutoConnectState; toString prints it as Server(server=...).
 */
package app.model

data class ServerWrapper(val server: GroupedServer) : AutoConnectState {
    override fun toString(): String = "Server(server=$server)"
}
