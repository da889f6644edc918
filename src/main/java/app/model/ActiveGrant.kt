/*
 * Carries an active grant's id, remaining milliseconds and optional node id as a ConnectionGrant.
 */
package app.model

data class ActiveGrant(
    val grantId: String,
    val remainingMillis: Long,
    val nodeId: String? = null,
) : ConnectionGrant {
    override fun toString(): String =
        "Active(grantId=$grantId, remainingMillis=$remainingMillis, nodeId=$nodeId)"
}
