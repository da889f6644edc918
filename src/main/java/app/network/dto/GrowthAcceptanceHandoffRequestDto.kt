/*
 * Holds seven string fields. The four-argument constructor sets runId and executorVersion to empty
 * strings and platform to android.
 */
package app.network.dto

@f7.g
data class GrowthAcceptanceHandoffRequestDto(
    val runId: String,
    val platform: String,
    val requestId: String,
    val publicKeyPem: String,
    val clientNonce: String,
    val clientBuildSha: String,
    val executorVersion: String,
) {
    constructor(
        requestId: String,
        publicKeyPem: String,
        clientNonce: String,
        clientBuildSha: String,
    ) : this("", "android", requestId, publicKeyPem, clientNonce, clientBuildSha, "")
}
