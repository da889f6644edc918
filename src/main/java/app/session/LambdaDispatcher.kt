/*
 * Gathers many unrelated callbacks behind one Function1 type: log record parsing from JSON,
 * view-model state changes, heartbeat preference pruning, kotlinx serialization descriptor
 * building and encoding, HTTP response handling, connection status changes, and
 * self-reference-safe toString for collections and maps. Each instance keeps its kind for life, so
 * it always runs the same branch. That branch casts target and payload to the types it expects, so
 * a mismatched pair fails with ClassCastException when invoked. Most branches return Unit, some
 * return a built object, and several ignore the payload entirely.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.session

import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import app.catalog.CatalogItem
import app.catalog.CatalogViewModel
import app.config.SdkConfig
import app.effect.DisposeAction
import app.heartbeat.HeartbeatStorage
import app.home.HomeViewModel
import app.logs.LogLevel
import app.logs.LogRecord
import app.model.SpeedTestIpInfo
import app.monitor.ConnectionMonitor
import app.sessiondata.SessionData
import app.sessiondata.SessionDataSerializer
import app.ui.PlansState
import app.ui.ScreenController
import app.ui.ScreenTracker
import app.view.HostView
import com.google.gson.reflect.TypeToken
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.internal.AbstractJsonTreeEncoder
import okhttp3.Response
import org.json.JSONObject
import java.io.InputStream
import java.util.ArrayList
import java.util.Locale
import java.util.UUID

/** Single function object whose behaviour is chosen by [kind]; [target] holds the value that behaviour works on. */
class LambdaDispatcher(val kind: Int, val target: Any?) : Function1<Any?, Any?> {

    override fun invoke(payload: Any?): Any? = when (kind) {
        0 -> {
            // Parses one log record from a JSON stream.
            val stream = payload as InputStream
            val serializer = (target as SdkConfig).serializer
            // Gson decodes into a plain map, so JSON numbers arrive as Double. A null document, or
            // a body that is missing or not a string, makes this branch return null instead of a
            // record.
            val map = serializer.gson.fromJson<Map<String, Any?>>(
                stream.bufferedReader(),
                object : TypeToken<Map<String, Any?>>() {}.type
            ) ?: return null
            val body = map["body"] as? String ?: return null
            // Level names are compared after trimming and lowercasing, so " Info " is compared as
            // "info"; an absent or unknown name falls back to INFO.
            val levelName = (map["level"] as? String ?: "info").trim().lowercase(Locale.ROOT)
            val level = LogLevel.entries.firstOrNull { it.value == levelName } ?: LogLevel.INFO
            val attributes = map["attributes"] as? Map<String, Any?> ?: emptyMap()
            val timeUnixNano = map["timeUnixNano"] as? String ?: run {
                // Strictly increasing nanosecond timestamp shared by all records.
                val now = System.currentTimeMillis() * 1000000L
                var counter: java.util.concurrent.atomic.AtomicLong
                var previous: Long
                var next: Long
                // Compare-and-set loop: if the clock has not moved past the last issued value, it
                // takes previous + 1, so now 5000 with previous 5000 gives 5001. A failed swap
                // means another thread issued a value first, so it rereads and retries.
                do {
                    counter = LogRecord.lastTimeUnixNano
                    previous = counter.get()
                    next = if (now > previous) now else previous + 1L
                } while (!counter.compareAndSet(previous, next))
                next.toString()
            }
            // Without its own value, the observed time reuses the event time, so both match.
            val observedTimeUnixNano = map["observedTimeUnixNano"] as? String ?: timeUnixNano
            val featureFlagKeys = map["featureFlagKeys"] as? List<String> ?: emptyList()
            // traceFlags arrives as a Gson Double, so it is narrowed through Number.
            val traceFlags = (map["traceFlags"] as? Number)?.toInt()
            val traceId = map["traceId"] as? String
            val spanId = map["spanId"] as? String
            val distinctId = map["distinctId"] as? String
            val sessionId = map["sessionId"] as? String
            val screenName = map["screenName"] as? String
            val appState = map["appState"] as? String
            LogRecord(
                body, level, attributes, traceId, spanId, traceFlags, distinctId, sessionId, screenName,
                featureFlagKeys, appState, timeUnixNano, observedTimeUnixNano
            )
        }

        // Marks plan loading as finished and unavailable and leaves the rest of the UI state
        // untouched; update retries the copy if another writer changes the state at the same time.
        1 -> {
            (target as HomeViewModel).mutableUiState.update { state ->
                state.copy(
                    subscription = state.subscription.copy(
                        isLoadingPlans = false,
                        plansState = PlansState.PLANS_UNAVAILABLE
                    )
                )
            }
            Unit
        }

        // Runs the stored callback and ignores the payload.
        2 -> {
            (target as Function0<*>).invoke()
            Unit
        }

        // Appends the payload list as one element of the target list, not as its separate items.
        3 -> {
            (target as ArrayList<Any?>).add(payload as List<*>)
            Unit
        }

        // Flags the controller active before starting it, then hands back a DisposeAction over the
        // same controller.
        4 -> {
            val controller = target as ScreenController
            controller.isActive = true
            controller.start()
            DisposeAction(7, controller)
        }

        // Returns a DisposeAction over the tracker without touching the tracker; the payload is
        // ignored.
        5 -> DisposeAction(8, target as ScreenTracker)

        // Kinds 6 and 7 return the stored value unchanged, whatever the payload.
        6 -> target as UUID

        7 -> target as HostView

        8 -> {
            // Keeps only today's entry in each date set and stores how many sets kept one.
            val preferences = payload as MutablePreferences
            val storage = target as HeartbeatStorage
            var count = 0L
            // Only Set values are pruned, and the stored count is a Long, so this loop leaves the
            // count alone. A set holding today's date, such as {yesterday, today}, shrinks to
            // {today}; a set without today is removed.
            for ((key, value) in preferences.asMap()) {
                if (value is Set<*>) {
                    val today = storage.formatDate(System.currentTimeMillis())
                    if (value.contains(today)) {
                        preferences[key as Preferences.Key<Set<String>>] = setOf(today)
                        count += 1L
                        continue
                    }
                    preferences.remove(key as Preferences.Key<Any>)
                }
            }
            // If no set was kept, the count key is deleted rather than written as zero; when two
            // of three sets keep today, it stores 2.
            if (count == 0L) {
                preferences.remove(HeartbeatStorage.countKey)
            } else {
                preferences[HeartbeatStorage.countKey] = count
            }
            null
        }

        // Describes a polymorphic value as two elements: a string "type" and a contextual "value"
        // whose serial name embeds the base class's simple name. Class annotations are left empty.
        9 -> {
            val builder = payload as ClassSerialDescriptorBuilder
            builder.element("type", String.serializer().descriptor)
            builder.element(
                "value",
                buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic<" + (target as PolymorphicSerializer<*>).baseClass.simpleName + ">",
                    SerialKind.CONTEXTUAL
                )
            )
            builder.annotations = emptyList()
            Unit
        }

        // Kinds 10 and 15 render one descriptor element as "name: serialName".
        10 -> {
            val index = payload as Int
            val descriptor = target as SerialDescriptorImpl
            descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
        }

        // Requires a 2xx response, reads and discards its body, and reports the size of the stored
        // byte array rather than anything from the response.
        11 -> {
            val response = payload as Response
            check(response.isSuccessful) { "Unexpected upload response: ${response.code}" }
            response.body?.bytes()
            (target as ByteArray).size.toLong()
        }

        12 -> {
            val response = payload as Response
            // A non-2xx status or a blank body throws IllegalStateException. optString yields an
            // empty string for absent keys, and the takeUnless calls turn that into null for city,
            // country and org.
            check(response.isSuccessful) { "Unexpected IP info response: ${response.code}" }
            val body = response.body?.string()?.takeUnless { it.isBlank() }
                ?: throw IllegalStateException("Empty IP info response body")
            val json = JSONObject(body)
            val ip = json.optString("ip")
            val city = json.optString("city").takeUnless { it.isBlank() }
            val country = json.optString("country").takeUnless { it.isBlank() }
            // org drops everything up to the first space and keeps the whole trimmed text when
            // there is no space, so "AS123 Some Net" gives "Some Net" and "Some" stays "Some".
            val org = json.optString("org")?.trim()
                ?.substringAfter(' ', json.optString("org").trim())
                ?.takeUnless { it.isBlank() }
            SpeedTestIpInfo(ip, city, country, org)
        }

        // Returns the trimmed string at the given key, or null when it is blank or absent.
        13 -> {
            val key = payload as String
            (target as JSONObject).optString(key).trim().takeIf { it.isNotEmpty() }
        }

        // Copies the object serializer's stored annotations onto the descriptor being built.
        14 -> {
            val builder = payload as ClassSerialDescriptorBuilder
            builder.annotations = (target as ObjectSerializer<*>)._annotations
            Unit
        }

        15 -> {
            val index = payload as Int
            val descriptor = target as PluginGeneratedSerialDescriptor
            descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
        }

        // Declares the three triple components in order, using each component serializer's own
        // descriptor.
        16 -> {
            val builder = payload as ClassSerialDescriptorBuilder
            val serializer = target as TripleSerializer<*, *, *>
            builder.element("first", serializer.aSerializer.descriptor)
            builder.element("second", serializer.bSerializer.descriptor)
            builder.element("third", serializer.cSerializer.descriptor)
            Unit
        }

        // Stores the encoded element under the encoder's current tag.
        17 -> {
            val node = payload as JsonElement
            val encoder = target as AbstractJsonTreeEncoder
            encoder.putElement(encoder.currentTag, node)
            Unit
        }

        // Writes the element into the shared reference so code holding that Ref can read it after
        // this callback returns.
        18 -> {
            (target as Ref.ObjectRef<JsonElement>).element = payload as JsonElement
            Unit
        }

        19 -> {
            val monitor = target as ConnectionMonitor
            // false delegates to onUnavailable; true marks the monitor available and cancels the
            // fallback callback before replaying any held update.
            if (!(payload as Boolean)) {
                monitor.onUnavailable()
            } else {
                monitor.isAvailable = true
                monitor.handler.removeCallbacks(monitor.fallbackRunnable)
                val pending = monitor.pendingUpdate
                // The pending update is cleared before it is applied, so an update stored during
                // applyUpdate is not wiped; a check then runs 500 ms later.
                monitor.pendingUpdate = null
                if (pending != null) {
                    monitor.applyUpdate(pending.first, pending.second)
                }
                monitor.handler.postDelayed(monitor.checkRunnable, 500L)
            }
            Unit
        }

        // Reports a failure to persist the stop intent through the service log, using only the
        // throwable's message.
        20 -> {
            val message = "stop intent persistence failed: " + (payload as Throwable).message
            (target as EltetoVpnService).log(message)
            Unit
        }

        21 -> {
            // On corrupted stored data, logs a warning and replaces the data with a freshly
            // generated session and null remaining fields instead of failing.
            val ex = payload as CorruptionException
            Log.w("FirebaseSessions", "CorruptionException in session data DataStore", ex)
            SessionData((target as SessionDataSerializer).sessionGenerator.generateNewSession(null), null, null)
        }

        // Forwards the selected item's id to the view model.
        22 -> {
            (target as CatalogViewModel).onItemSelected((payload as CatalogItem).id)
            Unit
        }

        // Prints a collection that contains itself as a marker instead of recursing forever.
        23 -> if (payload === (target as kotlin.collections.AbstractCollection<*>)) "(this Collection)" else payload.toString()

        else -> {
            // Every kind outside 0 to 23 lands here and formats a map entry as key=value. The map
            // itself is shown as a marker, so a map that contains itself does not recurse.
            val entry = payload as Map.Entry<*, *>
            val map = target as kotlin.collections.AbstractMap<*, *>
            val key = entry.key
            val value = entry.value
            StringBuilder()
                .append(if (key === map) "(this Map)" else key.toString())
                .append('=')
                .append(if (value !== map) value.toString() else "(this Map)")
                .toString()
        }
    }
}
