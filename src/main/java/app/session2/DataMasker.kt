/*
 * Bundles many one-argument functions in one class, with the branch chosen by the label fixed at
 * construction. invoke casts its argument to the type that branch needs and returns a value or
 * Unit. Several branches mask data: e-mail addresses are lowercased and SHA-256 hashed, IPv6
 * addresses are cut to a /48 prefix, and IPv4 addresses lose their last octet. Others format a
 * byte as hex, unwrap an exception cause, render a map entry as key=value, or set a flag. An
 * argument of the wrong type for the label throws ClassCastException.
 */
package app.session2

import android.util.Log
import app.model.ListItem
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale

class DataMasker(val label: Int) : J6.b_2 {
    override fun invoke(p0: Any?): Any? = when (label) {
        0 -> {
            val e = p0 as Throwable
            val cause = e.cause
            if (cause === e) null else cause
        }

        1 -> {
            val entry = p0 as Map.Entry<*, *>
            "${entry.key}=${entry.value}"
        }

        2 -> {
            p0 as Throwable
            Unit
        }

        3 -> {
            m1.r_2.a(p0 as m1.i_2)
            Unit
        }

        // A URL whose connection is not an HttpURLConnection, such as a file: URL, makes this cast
        // throw ClassCastException.
        4 -> (p0 as URL).openConnection() as HttpURLConnection

        5 -> R6.m_2.X(8, (p0 as R6.i_2).c())

        6 -> "${((p0 as R6.i_2).a() as R6.h_2)[1]}[redacted]"

        // Replaces an e-mail address with a shortened SHA-256 hash of it
        7 -> {
            val i_ = p0 as R6.i_2
            // Locale.ROOT keeps lowercasing independent of the device locale, so addresses that
            // differ only in case hash to the same digest.
            val s = i_.c().lowercase(Locale.ROOT)
            val digest = MessageDigest.getInstance("SHA-256").digest(s.toByteArray(R6.a_2.a))
            "email:" + R6.m_2.X(12, w6.k.x(digest, "", DataMasker(10), 30))
        }

        // Reduces an IPv6 address to its /48 prefix
        8 -> {
            val i_ = p0 as R6.i_2
            val s = R6.m_2.V((i_.a() as R6.h_2)[1] as String, '/')
            // Text with no letter or digit, such as "::", skips parsing and takes the fallback
            // below.
            val s1 = if (s.any { it.isLetterOrDigit() }) {
                val groups = run parse@{
                    if (s.count { it == ':' } < 2) return@parse null
                    val parts = s.split("::")
                    // A second "::" makes the group count ambiguous, so parsing fails.
                    if (parts.size > 2) return@parse null
                    val head = LogRedactor.parseIpv6Groups(parts[0]) ?: return@parse null
                    if (parts.size == 1) {
                        // Without "::", all eight groups must be written out.
                        if (head.size != 8) null else head
                    } else {
                        val tail = LogRedactor.parseIpv6Groups(parts[1]) ?: return@parse null
                        val missing = 8 - head.size - tail.size
                        // The "::" must replace at least one zero group; head [2001, db8] with
                        // tail [1] leaves 5 zeros to insert.
                        if (missing < 1) null else head + List(missing) { 0 } + tail
                    }
                }
                if (groups != null) {
                    // The first three 16-bit groups hold the 48 prefix bits; the other five are
                    // zeroed.
                    val prefixGroups = groups.take(3) + List(5) { 0 }
                    // Longest run of zero groups, compressed to "::"
                    var bestStart = -1
                    var bestLen = 0
                    var i = 0
                    while (i < prefixGroups.size) {
                        if (prefixGroups[i] == 0) {
                            var j = i
                            while (j < prefixGroups.size && prefixGroups[j] == 0) j++
                            if (j - i > bestLen) {
                                bestStart = i
                                bestLen = j - i
                            }
                            i = j
                        } else {
                            i++
                        }
                    }
                    val hexParts = prefixGroups.map { Integer.toHexString(it) }
                    // A single zero group stays written as "0". For example, 2001:db8:1234:5678::1
                    // gives groups 2001,db8,1234,0,0,0,0,0; the zero run starts at index 3 with
                    // length 5, producing 2001:db8:1234::/48.
                    val joined =
                        if (bestLen < 2) hexParts.joinToString(":")
                        else hexParts.subList(0, bestStart).joinToString(":") + "::" +
                                hexParts.subList(bestStart + bestLen, hexParts.size).joinToString(":")
                    "$joined/48"
                } else {
                    null
                }
            } else {
                null
            }
            // Any failed check or parse falls back to i_.c().
            s1 ?: i_.c()
        }

        // Masks the last octet of an IPv4 address
        9 -> {
            val i_ = p0 as R6.i_2
            val list = i_.a().drop(1)
            // An element above 255 rejects the match and returns i_.c(); otherwise elements
            // 192,168,1,77 yield 192.168.1.x.
            if (list.any { it.toInt() > 255 }) i_.c() else "${list[0]}.${list[1]}.${list[2]}.x"
        }

        // Negative bytes print as their unsigned value, so -1 gives ff and 10 gives 0a.
        10 -> "%02x".format(p0 as Byte)

        11 -> {
            m1.r_2.a(p0 as m1.i_2)
            Unit
        }

        12 -> "%02x".format(p0 as Byte)

        13 -> {
            (p0 as k7.i_2).c = true
            Unit
        }

        14 -> {
            m1.r_2.a(p0 as m1.i_2)
            Unit
        }

        15 -> {
            (p0 as k7.i_2).c = true
            Unit
        }

        16 -> {
            m1.r_2.a(p0 as m1.i_2)
            Unit
        }

        17 -> {
            m1.r_2.a(p0 as m1.i_2)
            Unit
        }

        18 -> {
            m1.r_2.a(p0 as m1.i_2)
            Unit
        }

        19 -> (p0 as ListItem).id

        20 -> {
            (p0 as k7.i_2).c = true
            Unit
        }

        21 -> {
            m1.r_2.a(p0 as m1.i_2)
            Unit
        }

        // First non-blank of the two names
        22 -> {
            val source = p0 as J5.a_2
            val primary = source.a.q()
            if (primary != null && !R6.m_2.F(primary)) {
                primary
            } else {
                val fallback = source.a.h()
                if (fallback != null && !R6.m_2.F(fallback)) fallback else null
            }
        }

        // Unlike label 0, this returns the cause without comparing it to the throwable.
        23 -> (p0 as Throwable).cause

        24 -> "%02x".format(p0 as Byte)

        25 -> {
            (p0 as k7.i_2).c = false
            Unit
        }

        26 -> {
            m1.r_2.a(p0 as m1.i_2)
            Unit
        }

        27 -> "%02x".format(p0 as Byte)

        28 -> {
            Log.i("NorvaNetworkState", p0 as String)
            Unit
        }

        else -> {
            // Every other label only checks that the argument is a String and returns true.
            p0 as String
            true
        }
    }
}
