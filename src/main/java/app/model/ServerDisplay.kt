/*
 * Serializable display metadata in which every property is nullable and defaults to null, so an
 * empty input object decodes to an instance with nothing set. The companion adds a copy that
 * replaces only the location.
 */
package app.model

import app.model.ServerDisplayReliability
import kotlinx.serialization.Serializable

/**
 * Display metadata for a server. Carries location, naming and reliability.
 */
@Serializable
data class ServerDisplay(
    val schemaVersion: Int? = null,
    val category: String? = null,
    val infrastructure: String? = null,
    val accessLevel: String? = null,
    val sectionKey: String? = null,
    val sectionTitle: String? = null,
    val location: ServerDisplayLocation? = null,
    val naming: Naming? = null,
    val reliability: ServerDisplayReliability? = null,
) {
    companion object {
        /**
         * Gives the same result as source.copy(location = location), and passing null clears the
         * location. Each other property is passed on by hand, so a new constructor property must
         * be added here or it falls back to its default.
         */
        fun copyWithLocation(source: ServerDisplay, location: ServerDisplayLocation?): ServerDisplay {
            return ServerDisplay(
                schemaVersion = source.schemaVersion,
                category = source.category,
                infrastructure = source.infrastructure,
                accessLevel = source.accessLevel,
                sectionKey = source.sectionKey,
                sectionTitle = source.sectionTitle,
                location = location,
                naming = source.naming,
                reliability = source.reliability,
            )
        }
    }
}
