/*
 * Reads and writes a recent-connections JSON document in the files directory. On read, the entries
 * are trimmed to unique ones, and an unparsable document becomes null. writeState stores the
 * document as given. The reading and trimming rules apply only on the way back in.
 */
package app.storage

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

internal class RecentConnectionsStore(
    context: Context,
    environment: Environment,
) {
    private val file = File(
        context.filesDir,
        DiagnosticLogs.suffixForEnvironment("tavrik_recent_connections.json", environment),
    )
    private val mutableState = MutableStateFlow(RecentConnectionsState(null, emptyList()))
    val state: StateFlow<RecentConnectionsState> = mutableState.asStateFlow()
    private val json = Json {
        // Fields equal to their defaults are not written, and decoding restores them from the
        // class defaults.
        encodeDefaults = false
    }

    fun readRecentState(): RecentConnectionDocument? {
        if (!file.exists()) return null
        val raw = file.readText(Charsets.UTF_8)
        return try {
            val document = json.decodeFromString(RecentConnectionDocument.serializer(), raw)
            // Keeps at most five connections, dropping ones that match an earlier entry.
            val unique = ArrayList<RecentConnectionEntry>()
            for (connection in document.entries) {
                // Duplicates are decided by matchesHistory, not equals, and the first occurrence wins.
                // File order therefore decides which entry survives.
                if (unique.none { it.matchesHistory(connection) }) unique.add(connection)
                // For example, entries A, B, A2 (matching A), C, D, E and F keep A, B, C, D and E.
                // With fewer than five unique entries, all of them are kept. An empty list stays
                // empty.
                if (unique.size == 5) break
            }
            document.copy(entries = unique.toList())
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun writeState(state: RecentConnectionDocument) {
        // No deduplication or cap is applied on write, so the file can hold more entries than a
        // read returns.
        DiagnosticLogs.writeFile(file, json.encodeToString(RecentConnectionDocument.serializer(), state))
    }
}
