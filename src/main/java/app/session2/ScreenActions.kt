/*
 * Each branch of invoke reads its own slot layout and its own type of arg. The branches launch a
 * prewarm job, route checkout events into state, and show a referral toast before copying a route.
 * Others draw clipped particles, keep grouped entry sets in preferences, compute the next traffic
 * state, write a TLS JSON section, or emit lazy list server rows. Slots must hold the types the
 * chosen id casts them to, or invoke throws ClassCastException.
 */
package app.session2

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.common.valueOr
import app.vpn.ConfigSectionWriter
import app.data.TaskQueue
import app.model.ReferralBindResult
import app.model.TrafficSyncState
import app.model.TrafficUpdate
import app.model.VpnNodeConfig
import app.servers.ServerListUiState
import app.servers.ServerListViewModel
import app.store.EntryGroupStore
import app.replay.LambdaTask
import app.storage.ConfigLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Holds the captured values of several small callbacks; [id] picks the one that [invoke] runs. */
@Suppress("UNCHECKED_CAST")
internal class ScreenActions(
    val owner: Any?,
    val extra: Any?,
    val first: Any?,
    val second: Any?,
    val id: Int,
) : (Any?) -> Any? {

    /**
     * Maps checkout arguments to id 1: the view model goes in owner, the reactivation state in
     * extra, the code state in first and the confirmed code state in second, to match the casts in
     * that branch.
     */
    constructor(
        viewModel: CheckoutViewModel,
        codeState: MutableState<String>,
        confirmedCodeState: MutableState<String>,
        reactivationState: MutableState<GrowthReactivation?>,
    ) : this(viewModel, reactivationState, codeState, confirmedCodeState, 1)

    /**
     * Maps server list arguments to id 7, which invoke handles in its else branch: the view model
     * goes in owner, the click handler in extra, the list state in first and the row state in
     * second.
     */
    constructor(
        serverState: MutableState<ServerListUiState>,
        viewModel: ServerListViewModel,
        onClick: () -> Unit,
        rowState: MutableState<*>,
    ) : this(viewModel, onClick, serverState, rowState, 7)

    /**
     * Each branch returns Unit except 4, which returns null, and 5, which returns the computed
     * traffic state.
     */
    override fun invoke(arg: Any?): Any? {
        when (id) {
            // Starts the prewarm job in the owner scope and returns at once, without waiting for
            // it.
            0 -> {
                val container = extra as AppContainer
                val secondState = second as MutableState<*>
                val firstState = first as MutableState<*>
                (owner as CoroutineScope).launch {
                    PrewarmSyncJob(container, firstState, secondState)()
                }
                return Unit
            }

            1 -> {
                // A marker that matches none of these cases is ignored.
                when (val event = arg as ActionMarker) {
                    is ReferralCode -> {
                        (first as MutableState<String>).value = event.code
                        (second as MutableState<String>).value = event.code
                    }

                    is GrowthReactivation ->
                        (extra as MutableState<GrowthReactivation?>).value = event

                    is CheckoutReturn ->
                        (owner as CheckoutViewModel).handleBrowserResult(event.result)
                }
                return Unit
            }

            2 -> {
                val result = arg as ReferralBindResult
                // Puts the reward day count into the message for the given language; for example,
                // rewardDays 7 gives "7 Premium days" in English.
                val message = localizedFormat(
                    extra as Language,
                    "Invite reward unlocked: %d Premium days.",
                    "تم فتح مكافأة الدعوة: %d أيام Premium.",
                    "邀请奖励已解锁：%d 天 Premium。",
                    "پاداش دعوت فعال شد: %d روز Premium.",
                    "Davet ödülü açıldı: %d Premium gün.",
                    result.rewardDays,
                )
                Toast.makeText(owner as Context, message, Toast.LENGTH_SHORT).show()
                // After the toast is shown, the route held in first is copied into second.
                val route = (first as MutableState<NavigationRoute>).value
                (second as MutableState<NavigationRoute>).value = route
                return Unit
            }

            3 -> {
                val colors = second as List<Color>
                val drawScope = arg as DrawScope
                with(drawScope) {
                    val progress = (owner as State<Float>).value
                    val path = Path()
                    val keepOut = (extra as Map<*, Rect>).values
                    val origin = (first as State<Offset>).value
                    val inset = GlassTokens.visiblePx.toPx()
                    // Non-empty areas, moved relative to the origin and grown by the inset on every side.
                    val areas = keepOut
                        .filter { !it.isEmpty }
                        .map { rect ->
                            val moved = rect.translate(-origin)
                            // Example: with origin (10, 20) and inset 4, a rect spanning 0..50 by
                            // 0..30 moves to -10..40 by -20..10 and grows to -14..44 by -24..14.
                            Rect(moved.left - inset, moved.top - inset, moved.right + inset, moved.bottom + inset)
                        }
                    for (area in areas) {
                        path.addRect(area)
                    }
                    // Circles appear only inside the union of the areas; if no area is left, the
                    // path is empty and nothing is drawn.
                    clipPath(path) {
                        // Each of the 28 dots gets a phase in [0, 1) from i times 0.618034 mod 1;
                        // for example, i = 2 gives 1.236068 % 1 = 0.236068.
                        for (i in 0 until 28) {
                            val phase = i * 0.618034f % 1.0f
                            // For phase 0.236068, x is (7.3 × 0.236068) % 1 = 1.7233 % 1 ≈ 0.7233
                            // of the width.
                            val x = 7.3f * phase % 1.0f * size.width
                            // Each dot moves with progress at its own speed, (3.7 × phase) % 0.8 +
                            // 0.6, which lies between 0.6 and 1.4. The phase is added as an offset
                            // and the sum wraps inside the height.
                            val y = ((3.7f * phase % 0.8f + 0.6f) * progress + phase) % 1.0f * size.height
                            // Colors cycle by index at 85% alpha, and the radius is 3 dp plus 0, 1
                            // or 2 dp depending on i mod 3.
                            drawCircle(
                                color = colors[i % colors.size].copy(alpha = 0.85f),
                                radius = 3.dp.toPx() + (i % 3).dp.toPx(),
                                center = Offset(x, y),
                            )
                        }
                    }
                }
                return Unit
            }

            // Edits the given preferences so that entryId sits in the set under groupKey, and
            // keeps a running count and the last entry id.
            4 -> {
                val store = owner as EntryGroupStore
                val entryId = extra as String
                val groupName = first as String
                val groupKey = second as Preferences.Key<Set<String>>
                val prefs = arg as MutablePreferences

                // If entryId is already the last entry, it only moves when the store finds it
                // under a key whose name differs from groupName. The count and last-entry keys are
                // left as they are.
                if (prefs.valueOr(EntryGroupStore.lastEntryKey, "") == entryId) {
                    val currentKey = store.groupKeyOf(prefs, entryId)
                    if (currentKey != null && currentKey.name != groupName) {
                        synchronized(store) {
                            store.removeEntry(prefs, entryId)
                            val entries = HashSet(prefs.valueOr(groupKey, HashSet<String>()))
                            entries.add(entryId)
                            prefs[groupKey] = entries
                        }
                    }
                } else {
                    // A new entry joins its group, the count goes up by one and the entry becomes
                    // the last one.
                    val countKey = EntryGroupStore.countKey
                    var count = prefs.valueOr(countKey, 0L)
                    // Evicts the smallest stored entry once the count is about to reach 30.
                    if (count + 1L == 30L) {
                        // Inside the lock the count is read again and every string-set value is
                        // scanned; for example, sets {"b", "d"} and {"a"} lead to "a" being
                        // removed.
                        synchronized(store) {
                            val lockedCount = prefs.valueOr(countKey, 0L)
                            var oldestGroup = ""
                            var oldestGroupEntries: Set<String> = HashSet()
                            var oldestEntry: String? = null
                            for ((key, value) in prefs.asMap()) {
                                if (value is Set<*>) {
                                    for (entry in value as Set<String>) {
                                        // Only a strictly smaller string replaces the current
                                        // pick, so on ties the first string seen is kept.
                                        if (oldestEntry != null && oldestEntry <= entry) {
                                            continue
                                        }
                                        oldestGroup = key.name
                                        oldestEntry = entry
                                        oldestGroupEntries = value
                                    }
                                }
                            }
                            // The chosen group's set is copied, the picked string is removed, and
                            // the copy is written back under that group's name.
                            val remaining = HashSet(oldestGroupEntries)
                            oldestEntry?.let { remaining.remove(it) }
                            prefs[stringSetPreferencesKey(oldestGroup)] = remaining
                            // Example: a count of 29 becomes 28 here and is stored as 29 again
                            // below, so the total stays under 30.
                            count = lockedCount - 1L
                            prefs[EntryGroupStore.countKey] = count
                        }
                    }
                    // If the id is already in the set, the set stays the same, but the count still
                    // goes up below.
                    val entries = HashSet(prefs.valueOr(groupKey, HashSet<String>()))
                    entries.add(entryId)
                    prefs[groupKey] = entries
                    prefs[EntryGroupStore.countKey] = count + 1L
                    prefs[EntryGroupStore.lastEntryKey] = entryId
                }
                // The edit is made directly on the passed preferences, and the branch returns
                // null.
                return null
            }

            // Passes the current state, the update and the two nullable longs from first and
            // second to the purchase updater.
            5 -> {
                val state = arg as TrafficSyncState
                return (owner as TaskQueue).purchaseUpdater.computeNextState(
                    state,
                    extra as TrafficUpdate,
                    first as Long?,
                    second as Long?,
                )
            }

            // Fills a TLS object with an enabled flag and the server name, then nested utls and
            // reality objects built from the node and the two strings.
            6 -> {
                val builder = arg as JsonObjectBuilder
                builder.put("enabled", true)
                builder.put("server_name", owner as String)
                val node = extra as VpnNodeConfig
                builder.putJsonObject("utls", ConfigSectionWriter(node, 0))
                builder.putJsonObject("reality", LambdaTask(first as String, 21, second as String))
                return Unit
            }

            else -> {
                // Emits one lazy row per server in the list state's current value, keyed by
                // ConfigLambda(22). Each row gets the view model, the click handler and the row
                // state.
                val scope = arg as LazyListScope
                val servers = (first as MutableState<ServerListUiState>).value.servers
                val viewModel = owner as ServerListViewModel
                val onClick = extra as () -> Unit
                val rowState = second as MutableState<*>
                scope.items(servers, key = ConfigLambda(22)) { server ->
                    ServerListScreenActionContent(server, viewModel, onClick, rowState)
                }
                return Unit
            }
        }
    }
}
