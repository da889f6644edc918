/*
 * A single function object whose constructor selector picks what invoke does. invoke casts the
 * argument to the type that case expects. The cases configure Json builders, fsync output streams,
 * read names and keys, add tunnel and DNS entries to JSON arrays, and unwrap throwable causes. A
 * wrong argument type for the selector throws ClassCastException. A selector with no case of its
 * own falls to else, which behaves like 24.
 */
package app.storage

import android.util.Log
import androidx.datastore.core.CorruptionException
import app.config.ConfigEntry
import app.config.ConfigSection
import app.vpn.VpnClient
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class ConfigLambda(private val selector: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (selector) {
            // Extra keys are ignored when decoding, and properties holding their default values
            // are still written when encoding.
            0 -> {
                val builder = p1 as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.encodeDefaults = true
                Unit
            }
            1 -> {
                (p1 as FileOutputStream).fd.sync()
                Unit
            }
            // Returns only the file's name, without its directory.
            2 -> (p1 as File).name
            3 -> {
                (p1 as FileOutputStream).fd.sync()
                Unit
            }
            4 -> {
                (p1 as JsonBuilder).ignoreUnknownKeys = true
                Unit
            }
            5 -> {
                (p1 as JsonBuilder).ignoreUnknownKeys = true
                Unit
            }
            6 -> {
                (p1 as JsonBuilder).ignoreUnknownKeys = true
                Unit
            }
            7 -> {
                (p1 as JsonBuilder).encodeDefaults = false
                Unit
            }
            // Ignores the argument and returns an empty list.
            8 -> emptyList<Any?>()
            9 -> {
                (p1 as JsonBuilder).ignoreUnknownKeys = true
                Unit
            }
            10 -> {
                val builder = p1 as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.encodeDefaults = true
                Unit
            }
            11 -> {
                (p1 as FileOutputStream).fd.sync()
                Unit
            }
            12 -> {
                (p1 as JsonBuilder).ignoreUnknownKeys = true
                Unit
            }
            13 -> {
                val client = p1 as VpnClient
                // runCatching swallows any exception from disconnect, so this case always returns
                // Unit.
                runCatching { client.disconnect() }
                Unit
            }
            14 -> {
                (p1 as JsonBuilder).allowStructuredMapKeys = true
                Unit
            }
            15 -> {
                // TUN inbound definition.
                (p1 as JsonArrayBuilder).addJsonObject {
                    put("type", "tun")
                    put("tag", "tun-in")
                    put("interface_name", "tun0")
                    put("mtu", 1400)
                    put("auto_route", true)
                    put("strict_route", true)
                    put("stack", "gvisor")
                    putJsonArray("address") {
                        // The address array holds one IPv4 prefix and one IPv6 prefix.
                        add("172.19.0.1/30")
                        add("fdfe:dcba:9876::1/126")
                    }
                }
                Unit
            }
            16 -> {
                // DNS rule routing A and AAAA queries to the fake-IP server.
                val queryTypes = listOf("A", "AAAA")
                (p1 as JsonArrayBuilder).addJsonObject {
                    // The query types are written in list order, so "A" comes before "AAAA".
                    putJsonArray("query_type") {
                        for (queryType in queryTypes) {
                            add(queryType)
                        }
                    }
                    put("action", "route")
                    put("server", "dns-fakeip")
                    put("strategy", "ipv4_only")
                }
                Unit
            }
            // Returns the throwable's cause, which can be null.
            17 -> (p1 as Throwable).cause
            18 -> (p1 as Throwable).cause
            19 -> (p1 as R6.i_2).c()
            20 -> {
                // The argument must be a CorruptionException, and its stack trace is logged with
                // the warning.
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", p1 as CorruptionException)
                u5.k.b
            }
            21 -> w6.l_2.B((p1 as ConfigSection).lines)
            // Returns the entry's key, and 179 returns the section's name.
            22 -> (p1 as ConfigEntry).key
            23 -> (p1 as ConfigSection).name
            // Selector 24 and every selector without its own case, negatives included, take this
            // path.
            24 -> R6.m_2.X(1, p1 as String)
            else -> R6.m_2.X(1, p1 as String)
        }
    }
}
