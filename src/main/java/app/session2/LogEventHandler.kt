package app.session2

import app.storage.EventLogger
import app.storage.LogCategory
import app.storage.LogLevel

/**
 * Arguments are level, category, event name and an optional field map that may be null.
 */
internal typealias LogEventHandler = (LogLevel, LogCategory, String, Map<String, Any?>?) -> Unit

// Forwards each event to the logger, leaving its remaining optional arguments at their defaults.
internal fun logEventHandler(logger: EventLogger): LogEventHandler =
    { level, category, event, fields -> logger.log(level, category, event, fields = fields) }
