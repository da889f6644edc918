package app.model

import kotlinx.serialization.Serializable

/**
 * Every field after timestampEpochMillis has a default, so payloads that omit them still decode;
 * the first five are required.
 */
@Serializable
data class AppNotification(
    val id: String,
    val type: NotificationType,
    val title: String,
    val body: String,
    val timestampEpochMillis: Long,
    val isRead: Boolean = false,
    /**
     * Origin of the item. Defaults to LOCAL when absent from the
     * serialized form.
     */
    val source: NotificationSource = NotificationSource.LOCAL,
    /**
     * Optional one-line summary shown with the item.
     */
    val summary: String? = null,
    /**
     * Optional internal route the user should land on when they tap
     * the item.
     */
    val deeplink: String? = null,
    /**
     * Optional caption of the primary action.
     */
    val ctaLabel: String? = null,
    /**
     * Optional server-provided URL for the primary action.
     */
    val ctaUrl: String? = null,
    /**
     * Optional internal route for the primary action.
     */
    val ctaDeeplink: String? = null,
) {
    /**
     * markRead is an extension declared in the companion, so callers must have it in scope to use
     * it.
     */
    companion object {
        /**
         * Returns a copy with `isRead = true`.
         */
        fun AppNotification.markRead(): AppNotification = copy(isRead = true)
    }
}
