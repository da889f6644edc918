/*
 * Runs lookups through one Android Network: kind 0 opens an HttpURLConnection, other kinds resolve
 * a host to addresses.
 */
package app.session2

import android.net.Network
import java.net.HttpURLConnection
import java.net.URL

class NetworkLambda(private val network: Network, private val kind: Int) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any =
        if (kind == 0) network.openConnection(p1 as URL) as HttpURLConnection else network.getAllByName(p1 as String).toList()
}
