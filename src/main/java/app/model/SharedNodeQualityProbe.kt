/*
 * Holds the identity, access token and endpoint for one shared-node quality probe, with value
 * equality over all six fields.
 */
package app.model

class SharedNodeQualityProbe(
    val tag: String,
    val region: String,
    val connectionId: String,
    val nodeId: String,
    val accessToken: String,
    val endpoint: String
) {
    /**
     * Equality and hashCode cover the same six fields, accessToken included, so two probes that
     * differ only in token are distinct keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SharedNodeQualityProbe) return false
        if (this.tag != other.tag) return false
        if (this.region != other.region) return false
        if (this.connectionId != other.connectionId) return false
        if (this.nodeId != other.nodeId) return false
        if (this.accessToken != other.accessToken) return false
        if (this.endpoint != other.endpoint) return false
        return true
    }

    override fun hashCode(): Int {
        var result = tag.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + connectionId.hashCode()
        result = 31 * result + nodeId.hashCode()
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + endpoint.hashCode()
        return result
    }

    /**
     * Leaves out tag and region and prints fixed <redacted> markers instead of the token, so the
     * accessToken value never appears in this string.
     */
    override fun toString(): String =
        "SharedNodeQualityProbe(connectionId=$connectionId, nodeId=$nodeId, endpoint=$endpoint, token=<redacted>, configFingerprint=<redacted>)"
}
