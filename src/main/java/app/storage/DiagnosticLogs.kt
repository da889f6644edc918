/*
 * Holds file helpers shared by the stores: opt-in diagnostic logging with redaction and size
 * rotation, listing of log files, environment directory suffixes, decoding a server snapshot in
 * either of two JSON shapes, and durable writes. writeTempFile stages and syncs content beside its
 * target and returns a DeleteOnCloseFile. atomicWrite and writeFile build on it to move the staged
 * file over the target in one step.
 */
package app.storage

import android.content.Context
import app.model.GroupedServer
import app.model.GroupedServerSnapshot
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.Instant
import java.util.regex.Pattern
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

internal object DiagnosticLogs {
    /**
     * 5 MiB per active log; with the archive, each entry keeps about 10 MiB at most.
     */
    private const val LOG_LIMIT_BYTES = 5 * 1024L * 1024L
    /**
     * Cached after the first preference read and only set here, so later preference changes are
     * not seen while the process lives.
     */
    @Volatile private var loggingEnabled: Boolean? = null
    private val lock = Any()

    fun appendLogLine(context: Context, entry: LogEntry, line: String) {
        val appContext = context.applicationContext
        val enabled = loggingEnabled ?: appContext
            .getSharedPreferences("elteto_log_policy", Context.MODE_PRIVATE)
            .getBoolean("debug_file_logging_enabled", false)
            .also { loggingEnabled = it }
        if (!enabled) return
        val timestamp = Instant.now()
        // Mask bearer tokens, access/refresh tokens and passwords before the line reaches disk.
        val withoutBearer = Pattern.compile("(?i)(authorization\\s*[:=]\\s*bearer\\s+)[^\\s]+")
            .matcher(line).replaceAll("\$1<redacted>")
        // Matches access_token, refresh_token, accesstoken and refreshtoken in any case;
        // access_token=abc,x becomes access_token=<redacted>,x.
        val withoutTokens = Pattern.compile("(?i)((access|refresh)_?token\\s*[:=]\\s*)[^\\s,}]+")
            .matcher(withoutBearer).replaceAll("\$1<redacted>")
        val redacted = Pattern.compile("(?i)(password\\s*[:=]\\s*)[^\\s,}]+")
            .matcher(withoutTokens).replaceAll("\$1<redacted>")
        // The timestamp is ISO-8601 in UTC, as produced by Instant.toString.
        val bytes = "$timestamp $redacted\n".toByteArray(Charsets.UTF_8)
        synchronized(lock) {
            // Failures are swallowed, so a log line may be lost but the caller never sees an
            // exception.
            runCatching {
                val dir = File(appContext.filesDir, "diagnostic-logs").apply { if (!exists()) mkdirs() }
                val current = File(dir, "elteto-${entry.fileTag}.log")
                val archived = File(dir, "elteto-${entry.fileTag}.old.log")
                // Rotation happens before appending: when the new line would push the file past
                // the limit, it becomes .old.log, replacing the previous archive, and the line
                // starts a fresh file.
                if (current.exists() && current.length() + bytes.size > LOG_LIMIT_BYTES) {
                    if (archived.exists()) archived.delete()
                    current.renameTo(archived)
                }
                current.appendBytes(bytes)
            }
        }
    }

    /**
     * Tries the object form first, then a bare array of servers; if both fail, the exception from
     * the array decode propagates.
     */
    fun decodeState(json: Json, raw: String): GroupedServerSnapshot =
        runCatching { json.decodeFromString(GroupedServerSnapshot.serializer(), raw) }
            .getOrElse { GroupedServerSnapshot(servers = json.decodeFromString(ListSerializer(GroupedServer.serializer()), raw)) }

    fun suffixForEnvironment(base: String, environment: Environment): String = when (environment) {
        Environment.Production -> base
        Environment.Testing -> "${base}_test"
    }

    fun writeTempFile(file: File, content: String, syncFile: (FileOutputStream) -> Unit): DeleteOnCloseFile {
        // Created in the target's directory so the later move stays on one file system, which
        // ATOMIC_MOVE needs.
        val tmp = File.createTempFile("${file.name}.delivery-", ".tmp", file.parentFile)
        try {
            FileOutputStream(tmp).use { output ->
                output.write(content.toByteArray(Charsets.UTF_8))
                output.flush()
                syncFile(output)
            }
            return DeleteOnCloseFile(file, tmp)
        } catch (error: Throwable) {
            tmp.delete()
            throw error
        }
    }

    /**
     * Returns only existing, non-empty files, in entry order with each current log before its
     * archive, then the probe records file.
     */
    fun listLogFiles(context: Context): List<File> {
        val directory = File(context.applicationContext.filesDir, "diagnostic-logs")
        return buildList {
            LogEntry.entries.forEach { entry ->
                add(File(directory, "elteto-${entry.fileTag}.log"))
                add(File(directory, "elteto-${entry.fileTag}.old.log"))
            }
            add(File(directory, "probe-records.json"))
        }.filterTo(mutableListOf()) { it.exists() && it.length() > 0 }
    }

    /**
     * With ATOMIC_MOVE and REPLACE_EXISTING the target is either fully replaced or the move
     * throws; the staged file is closed afterwards either way.
     */
    fun atomicWrite(file: File, content: String, syncFile: (FileOutputStream) -> Unit) {
        writeTempFile(file, content, syncFile).use { tmp ->
            Files.move(
                tmp.tempFile.toPath(),
                tmp.target.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
        }
    }

    fun writeFile(file: File, content: String) {
        atomicWrite(file, content) { checkNotNull(it.channel).force(true) }
    }
}
