package app.model

/**
 * Only id, name, platform and isCurrent are required; the rest may be null.
 */
data class ManagedDevice(
    val id: String,
    val name: String,
    val platform: String,
    val deviceModel: String?,
    val osVersion: String?,
    val lastSeen: String?,
    val isCurrent: Boolean,
    val status: String?
)
