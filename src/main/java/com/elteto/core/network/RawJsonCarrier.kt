package com.elteto.core.network

import kotlinx.serialization.json.JsonObject

/**
 * Interface implemented by response DTOs that keep the raw JSON object they
 * were decoded from. The decoder sets the field after parsing the response
 * so the raw payload is available without re-encoding the typed DTO.
 */
interface RawJsonCarrier {
    /**
     * Stays null when the decoded top-level value is not a JSON object.
     */
    var rawJson: JsonObject?
}
