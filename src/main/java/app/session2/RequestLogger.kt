/*
 * Acts as a one-argument function with two behaviours chosen by variant. Variant 0 writes a
 * recorded API request to the event log and returns Unit. Any other variant returns a number taken
 * from a log file's name.
 */
package app.session2

import app.network.dto.RecentApiRequest
import app.storage.EventLogger
import app.storage.LogCategory
import app.storage.LogLevel
import java.io.File

class RequestLogger(
    private val logger: EventLogger,
    private val variant: Int,
) : (Any?) -> Any {
    override operator fun invoke(t: Any?): Any = when (variant) {
        0 -> {
            val t = t as RecentApiRequest
            val status = t.status
            // Statuses 200 through 399 (for example 302) log at INFO, and anything else (for
            // example 404 or 500) logs at WARN; the request id, route and status are recorded with
            // each entry.
            logger.log(
                if (status in 200..399) LogLevel.INFO else LogLevel.WARN,
                LogCategory.API,
                "api_response",
                requestId = t.rid,
                details = mapOf("route" to t.route, "status" to status),
            )
            Unit
        }
        else -> {
            // For example "events-17.jsonl" yields 17, and a name whose part after the last dash
            // is not a number yields 0.
            val file = t as File
            // Number after the last '-' of the file name, without ".jsonl"; 0 when it doesn't parse.
            file.name.substringAfterLast('-').removeSuffix(".jsonl").toLongOrNull() ?: 0L
        }
    }
}
