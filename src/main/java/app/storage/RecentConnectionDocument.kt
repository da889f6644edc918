/*
 * Pairs a non-blank owner with its list of recent connection entries.
 */
package app.storage

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(with = RecentConnectionDocumentSerializer::class)
internal data class RecentConnectionDocument(
    val owner: String,
    val entries: List<RecentConnectionEntry>
) {
    /**
     * withEntries and deserialization both call the constructor, so a blank owner fails there too.
     */
    init { require(owner.isNotBlank()) { "Recent connection owner is required." } }
    fun withEntries(entries: List<RecentConnectionEntry>): RecentConnectionDocument = copy(entries = entries)
    companion object {
        // Slot 1 is the entries list serializer that RecentConnectionDocumentSerializer uses
        // everywhere; slot 0 stays null.
        @JvmField
        val CHILD_SERIALIZERS: Array<KSerializer<*>?> = arrayOf(null, ListSerializer(RecentConnectionEntrySerializer))
    }
}
