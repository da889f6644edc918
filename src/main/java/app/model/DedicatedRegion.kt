/*
 * Describes one region with its name, country code, availability, recommendation flag and
 * estimated ready time in seconds.
 */
package app.model

data class DedicatedRegion(
    val regionId: String,
    val name: String,
    val countryCode: String,
    val recommended: Boolean,
    val available: Boolean,
    val estimatedReadySeconds: Int
)
