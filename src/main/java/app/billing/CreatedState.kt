/*
 * Carries a created URL as a growth payload whose string form shows only that url.
 */
package app.billing

data class CreatedState(
    val url: String,
) : GrowthAcceptancePayload {
    override fun toString(): String = "Created(url=$url)"
}
