/*
 * Drops PostHog events that have no schema in AnalyticsSchema, and strips kept events down to
 * their schema, common and system property keys, marking them to skip person profile processing.
 */
package app.session2

import com.posthog.PostHogEvent

object PostHogEventFilter {
    @Suppress("UNCHECKED_CAST")
    fun filterEvent(event: PostHogEvent): PostHogEvent? {
        val eventName = event.event
        if (!AnalyticsSchema.eventSchemas.containsKey(eventName)) return null

        val allowedKeys = AnalyticsSchema.eventSchemas.getValue(event.event) +
            AnalyticsSchema.commonPropertyKeys +
            AnalyticsSchema.systemPropertyKeys

        // keep only allowed properties
        (event.properties as MutableMap<String, Any>?)?.keys?.retainAll(allowedKeys)

        // disable person profile processing
        (event.properties as MutableMap<String, Any>?)?.put("\$process_person_profile", false)
        // The same event instance is returned, changed in place.
        return event
    }
}
